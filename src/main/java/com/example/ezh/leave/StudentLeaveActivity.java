/*
 * Lists leave requests in pages, with pull-to-refresh for newer entries and automatic loading of
 * older ones near the bottom of the list. initData, update and toPage each post credentials and a
 * screen-derived pageSize to getleave.app on a pool thread, parse a Page whose data is a CgLeave
 * list, and send message 4. On that message the handler maps each item's status text to 0, -1 or 1
 * and rebuilds the adapter, which picks a row layout per status from items. The data list is
 * shared by the workers and the handler. update puts newer items in front and toPage adds older
 * ones after. Students get an apply link, and a result code of 1 reloads the list.
 */
package com.example.ezh.leave;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ezh.LoginActivity;
import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.DipUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapterVariableTemplate;
import com.example.ezh.Utils.Page;
import com.example.ezh.Utils.ScreenResolutionUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgLeave;
import com.example.ezh.ui.RefreshableView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentLeaveActivity extends MyActivity {
	private Handler handler; // 通知返回处理
	private List<CgLeave> data; // 数据交互List
	private ListView listview; // 页面显示变量
	private RefreshableView refreshableView; // 刷新页面数据
	private MySimpleAdapterVariableTemplate adapter; // 列表适配器
	private int type; // 用户属性
	private TextView tv_leave;// 申请请假
	private ImageButton ib_back;// 返回键
	private long updateLastTime;
	/**
	 * Maps a status value to its row layout: 0 pending, -1 refused, 1 approved.
	 */
	private Map<Object,Integer> items;

	private TextView tv_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		
		// Without a logged-in user, control goes to login and returns before any layout, view or
		// request is set up.
		if(myApplication.getUser("cg_user")==null){
			gotoLogin();
			return;
		}
		
		setContentView(R.layout.activity_leave); // 初始化主布局文件
		type = myApplication.getUser("cg_user").getType();

		// handler must exist before initData posts to it. Messages are handled only after onCreate
		// returns, so listview and items are set by then, even though both are assigned later.
		inithandler(); // 实例化处理器
		initData(); // 首次获取数据
		initView(); // 实例化所有控件
		
		items=new HashMap<>();
		items.put(0,R.layout.item_leave1);//未处理
		items.put(-1,R.layout.item_leave3);//拒绝
		items.put(1,R.layout.item_leave2);//审核
	}

	// 通知返回处理
	private void inithandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4:
					try {
				
						/*-------------------------------------把statusSTR映射为status:0,-1,1，并完成绑定---------------*/
						for(CgLeave cl:data){
							// Text that matches none of the three labels keeps the status Gson
							// parsed; a null label throws, and the catch skips rebuilding the
							// adapter.
							if(cl.getStatusSTR().equals("未处理")){
								cl.setStatus(0);
							}else if(cl.getStatusSTR().equals("已拒绝")){
								cl.setStatus(-1);
							}else if(cl.getStatusSTR().equals("已审核")){
								cl.setStatus(1);
							}
						}
						
						// Binds name, id, start time and status into the four row views, passing
						// "status" and items so each row's layout follows its status; item_leave1
						// is the default layout.
						adapter = new SimpleAdapterUtil().getbindAdapter(
								StudentLeaveActivity.this, data, listview,
								R.layout.item_leave1, new int[] {
										R.id.student_leave_name,
										R.id.student_leave_id,
										R.id.student_leave_addtime,
										R.id.student_leave_pz },
										new String[] { "user.name", "id", "startTime",
										"status" }
								, "status", items);
						listview.setAdapter(adapter);
						// Records how many items are loaded, for example 13 after a first page of
						// 13.
						page.setPage(data.size());// 设置分页页码，此用于判断加载下一页数据
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case -1:
					// Stops the pull-to-refresh animation; initData sends this from finally, so it
					// is sent even when the request fails.
					refreshableView.finishRefreshing();
					break;

				case -22:
					// Sent after paging so the rebuilt adapter does not leave the list at the top.
					listview.setSelection(startItem);
					break;
				}
			}
		};
	}

	// 首次获取数据
	private void initData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					/*-------------------------------------请假考勤显示以及呈递----------------------------------*/
					// 参数获取
					HashMap<String, Object> params = new HashMap<>();
					params.put("account",
							myApplication.getUser("cg_user").getAccount());
					params.put("password",
							DesUtil.encryptRandom(
									DesUtil.decryptRandom(myApplication
											.getUser("cg_user").getPassword(),
											"00001111"), "321cvcxa"));
					// pageSize is the number of 50dp rows that fit on screen plus one: for example
					// 1920 px height and 150 px per row give 1920/150 = 12 in integer division, so
					// 13.
					params.put(
							"pageSize",
							ScreenResolutionUtil.get(StudentLeaveActivity.this).heightPixels
									/ DipUtil.dip2px(StudentLeaveActivity.this,
											50) + 1);
					// 生成签名
					params.put("sign", Signature.getSignatureByDES(params));
					// response数据获取
					String response = new HTTPUtil(StudentLeaveActivity.this)
							.sendPOSTRequestAutoSession(
									URLUtil.getDomainname() + "/leave/getleave.app",
									params, "utf-8");
					// The parsed page is kept in a field because the handler later sets its page
					// count.
					page = gson.fromJson(response, Page.class);
					data = gson.fromJson(page.getData(),
							new TypeToken<List<CgLeave>>() {
							}.getType());
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendEmptyMessage(-1);
				}

			}
		}));
	}

	// 页面实例化调用方法
	private void initView() {

		// 返回事件
		ib_back = (ImageButton) findViewById(R.id.ib_leave);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 申请请假
		tv_leave = (TextView) findViewById(R.id.tv_leave);
		// Type 0 is a student, who alone may apply for leave; teachers do not see the link.
		if (type == 0) {// 学生
			tv_leave.setVisibility(View.VISIBLE);
			tv_leave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 1; onActivityResult reloads only on result code 1.
					startActivityForResult(new Intent(getSelfThis(),
							ApplyLeaveActivity.class), 1);
				}
			});
		} else {// 教师
			tv_leave.setVisibility(View.GONE);
		}

		listview = (ListView) findViewById(R.id.lv_leave); // 加载列表
		// The listener records the visible positions and starts toPage when scrolling stops near
		// the bottom.
		listview.setOnScrollListener(new myOnScrollListener());

		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view); // 初始化刷新控件
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				update();
			}
		}, R.id.refreshable_view);

	}

	// 刷新
	private void update() {
		// With nothing loaded there is no newest uid to query from, so a full first load is done
		// instead.
		if (data == null || data.size() == 0) {
			initData();
			return;
		}

		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				// The first item's uid is sent so the server returns entries newer than the
				// current top one.
				try {
					/*-------------------------------------请假考勤显示以及呈递----------------------------------*/
					HashMap<String, Object> params = new HashMap<>();

					// 参数获取
					// 获取当前UID开始更新之后的数据
					params.put("uid", data.get(0).getUid());
					params.put("account",
							myApplication.getUser("cg_user").getAccount());
					params.put("password",
							DesUtil.encryptRandom(
									DesUtil.decryptRandom(myApplication
											.getUser("cg_user").getPassword(),
											"00001111"), "321cvcxa"));
					params.put(
							"pageSize",
							ScreenResolutionUtil.get(StudentLeaveActivity.this).heightPixels
									/ DipUtil.dip2px(StudentLeaveActivity.this,
											50) + 1);
					// 生成签名
					params.put("sign", Signature.getSignatureByDES(params));
					// response数据获取
					String response = new HTTPUtil(StudentLeaveActivity.this)
							.sendPOSTRequestAutoSession(
									URLUtil.getDomainname() + "/leave/getleave.app",
									params, "utf-8");
					Page pageData = gson.fromJson(response, Page.class);
					List<CgLeave> list = gson.fromJson(pageData.getData(),
							new TypeToken<List<CgLeave>>() {
							}.getType());

					// 添加现有数据
					if (list != null && list.size() > 0) {
						// Newer items go in front: existing [A, B] and new [C] become [C, A, B].
						// When nothing new arrives, the list is not rebuilt.
						list.addAll(data);
						data = list;

						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after success, an empty reply or a failure, so the refresh indicator always
				// stops.
				handler.sendEmptyMessage(-1);// 通知结束刷新
			}
		}));

	}
	

	// 分页操作
	private synchronized void toPage() {

		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					/*-------------------------------------请假考勤显示以及呈递----------------------------------*/
					HashMap<String, Object> params = new HashMap<>();
					// 参数获取
					params.put("account",
							myApplication.getUser("cg_user").getAccount());
					params.put("password",
							DesUtil.encryptRandom(
									DesUtil.decryptRandom(myApplication
											.getUser("cg_user").getPassword(),
											"00001111"), "321cvcxa"));
					// The offset is the count already loaded: with 13 items, the next request
					// starts at 13.
					params.put("page", data.size());
					params.put(
							"pageSize",
							ScreenResolutionUtil.get(StudentLeaveActivity.this).heightPixels
									/ DipUtil.dip2px(StudentLeaveActivity.this,
											50) + 1);
					// 生成签名
					params.put("sign", Signature.getSignatureByDES(params));
					// response数据获取
					String response = new HTTPUtil(StudentLeaveActivity.this)
							.sendPOSTRequestAutoSession(
									URLUtil.getDomainName() + "/leave/getleave.app",
									params, "utf-8");

					page = gson.fromJson(response, Page.class);
					List<CgLeave> list = gson.fromJson(page.getData(),
							new TypeToken<List<CgLeave>>() {
							}.getType());

					// 添加现有数据
					if (list != null && list.size() > 0) {
						// Older items go after the loaded ones: existing [A, B] and fetched [C]
						// become [A, B, C].
						list.addAll(0, data);
						data = list;
					}

					// Message 4 is sent even when no new items came back, so the adapter is
					// rebuilt with the same data.
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);

				} catch (Exception e) {
				}
				// Sent after success or failure, because the exception above is swallowed.
				handler.sendEmptyMessage(-22);

			} // run()
		}));
	}

	@Override
	public void gotoLogin() {
		startActivity(new Intent(getSelfThis(), LoginActivity.class));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 comes back from the apply screen and triggers a full reload from the first
		// page.
		switch (resultCode) {
		case 1:
			initData();
			break;
		}
	}

	// 响应ListView中的OnScrollListener监听
	private class myOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// lastItem is the index of the last visible row, and startItem is one past the first
			// visible row; message -22 scrolls back to startItem.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			startItem = firstVisibleItem + 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// distance is how far the last visible row's bottom lies below the list's bottom
				// edge. For example, 1010 - 1000 = 10 is under 40, so the next page loads.
				View lastItemView = view
						.getChildAt(view.getChildCount() - 1);

				if (lastItemView != null) {
					int bottom = lastItemView.getBottom();
					int distance = bottom - view.getHeight();

					if (distance < 40) {
						toPage();
					} // if
				} // if
			} // if
		} // onScrollStateChanged
	} // ListViewScrollListener
	
	/**
	 * Takes a tapped row view, reads its id text and opens the detail screen for the item with
	 * that id.
	 */
	public void gotoShowLeave(View view){
		TextView tv_id = (TextView) view.findViewById(R.id.student_leave_id);
		for (CgLeave item : data) {

			// Every item whose id matches starts its own detail screen, so duplicate ids would
			// open several.
			if (item.getId().equals(tv_id.getText().toString())) {
				startActivity(new Intent(this, ShowLeaveActivityStudent.class)
				.putExtra("Leave", item));
			}
		}
	}

}
