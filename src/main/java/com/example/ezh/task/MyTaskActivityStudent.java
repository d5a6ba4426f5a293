/*
 * Lists a student's tasks from the server, marks each as replied or not, and picks the row layout
 * from that mark. All loading runs on a pool thread. initData fetches the reply mappings and the
 * first page, update puts newer tasks in front on pull-to-refresh, and toPage appends the next
 * page when the list is scrolled to its end. Each worker replaces the shared data list and posts
 * message 4. The handler then recomputes the flags and rebinds the adapter on the UI thread, while
 * -1 and -22 end the refresh and the paging state. A result code of 1 from a child screen reloads
 * everything.
 */
package com.example.ezh.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.example.ezh.entity.CgTask;
import com.example.ezh.entity.CgUserTaskMapping;
import com.example.ezh.ui.RefreshableView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTaskActivityStudent extends MyActivity {
	
	private static final long serialVersionUID = 1L;
	
	private MySimpleAdapterVariableTemplate adapter;
	/**
	 * 列表
	 */
	private ListView listview;
	
	private TextView manage_task_addtaskbutton;
	
	/**
	 * 下拉刷新
	 */
	private RefreshableView refreshableView;
	
	/**
	 * 消息处理
	 */
	private Handler handler;

	/**
	 * 内容
	 */
	private List<CgTask> data;
	
	private List<CgUserTaskMapping> userTaskMappings;
	
	/**
	 * 模板
	 */
	private Map<Object, Integer> items;
	
	/**
	 * 正在加载下一页
	 */
	private boolean paging;
	
	/**
	 * 初始化Handler
	 */
	private void inithandler(){
		// Created in onCreate on the main thread, so handleMessage runs there and may touch the
		// views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -22:
					// Rebinding the adapter in case 4 resets the scroll position, so this returns
					// to the row saved by the scroll listener. For example, first visible 10 gives
					// startItem 11. Clearing paging lets toPage run again.
					listview.setSelection(startItem);
					paging = false;
					break;
				case -1:
					refreshableView.finishRefreshing();
					break;
				case 4:
					try {
						// a task counts as replied when any mapping refers to it
						for (CgTask task : data) {
							// Reset first so that a task with no matching mapping ends at 0.
							// Update reuses the mappings that initData loaded last.
							task.setReadcommitted(0);
							for (CgUserTaskMapping utm : userTaskMappings) {
								if (utm.getTaskId().equals(task.getId())) {
									task.setReadcommitted(1);
									break;
								}
							}
						}
						// The "readcommitted" value of each task selects its row template from
						// items: 0 gives item_student_manage_task and 1 gives
						// item_student_manage_task_1.
						adapter = new SimpleAdapterUtil().getbindAdapter(MyTaskActivityStudent.this, data,
								listview, R.layout.item_student_manage_task,
							new int[] {R.id.student_manage_task_addtime, R.id.student_manage_task_id, R.id.student_manage_task_name, R.id.student_manage_task_tname,R.id.student_manage_task_readcommitted},
							new String[] { "addtime", "id", "name" ,"user.name","readcommitted"}, "readcommitted", MyTaskActivityStudent.this.items);
					listview.setAdapter(adapter);
					// Stores the count of tasks held on the inherited page object.
					page.setPage(data.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 创建活动
	 * @param savedInstanceState 上一个状态
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setSelfThis(this);
		
		setContentView(R.layout.activity_manage_task);
		
		inithandler();
		
		initView();
		
		initData();
		
		// Template map keyed by the readcommitted values that the handler sets.
		items = new HashMap<Object, Integer>();
		
		items.put(0, R.layout.item_student_manage_task);
		items.put(1,R.layout.item_student_manage_task_1);
		
		manage_task_addtaskbutton = (TextView) findViewById(R.id.manage_task_addtaskbutton);
		// The add-task button from the shared layout is hidden and made non-clickable in this
		// student view.
		manage_task_addtaskbutton.setVisibility(View.GONE);
		manage_task_addtaskbutton.setClickable(false);
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					// The stored password is decrypted with one key and re-encrypted with another
					// before it is sent.
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
					// Called after account and password are put, on the map as it stands. The same
					// map, sign included, goes to both requests below.
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(MyTaskActivityStudent.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/task/getStudentReplyTask.app", params, "utf-8");
					// Mappings are fetched before tasks so both are set when message 4 is handled.
					userTaskMappings    = gson.fromJson(response,new TypeToken<List<CgUserTaskMapping>>() {}.getType());
					response = new HTTPUtil(MyTaskActivityStudent.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/task/getStudentTask.app", params, "utf-8");
					page  = gson.fromJson(response,Page.class);
					// The data field of the Page response is parsed a second time into the task
					// list.
					data    = gson.fromJson(page.getData(),new TypeToken<List<CgTask>>() {}.getType());
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// Sent whether or not loading failed, so the refresh indicator always stops.
					handler.sendEmptyMessage(-1);
				}
			}
		});
		ThreadExecutorUtil.getPool().execute(thread);
	}

    /**
     * 初始化视图
     */
	private void initView() {
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
	     refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
				@Override
				public void onRefresh() {
					update();
				}
			}, R.id.refreshable_view);
		listview = (ListView) findViewById(R.id.listview);
	    listview.setOnScrollListener(new myOnScrollListener());
	}
	
	public void gotoAddTask(View view) {
		startActivity(new Intent(this, AddTaskActivity.class));
		finish();
	}
	
	private void update() {
		// With no tasks held there is no head-of-list uid to send, so it falls back to a full
		// first load.
		if (data == null || data.isEmpty()) {// 还没有作业时取第一页
			initData();
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					// Sends the uid of the task at the head of the list.
					params.put("uid", data.get(0).getUid());
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
					// Rows that fit on screen plus one. For example, a 1920 px screen where 50dp
					// maps to 150 px gives 12 + 1 = 13.
					params.put("pageSize", (ScreenResolutionUtil.get(MyTaskActivityStudent.this).heightPixels)/DipUtil.dip2px(MyTaskActivityStudent.this, 50) + 1);
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(MyTaskActivityStudent.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() +   "/task/getStudentTask.app", params, "utf-8");
					Page p = gson.fromJson(response, Page.class);
					List<CgTask> other = gson.fromJson(p.getData(),new TypeToken<List<CgTask>>() {}.getType());
					// New tasks go first, followed by the ones already held. An empty or null
					// result keeps data unchanged, but message 4 still rebinds.
					if(null != other && other.size() > 0){
						other.addAll(data);
						data = other;
					}
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after both success and a caught failure.
				handler.sendEmptyMessage(-1);
			}
		});
		ThreadExecutorUtil.getPool().execute(thread);
	}
	
	private class myOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// lastItem and startItem are inherited, and the -22 handler case restores startItem.
			lastItem = firstVisibleItem + visibleItemCount -1;
			startItem = firstVisibleItem+1;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				View lastChild = view.getChildAt(view.getChildCount() -1);
				if(lastChild != null){
					int bottom = lastChild.getBottom();
				    // True when the last visible row ends within 40 px of the list's bottom. For
				    // example, bottom 1830 and height 1800 gives 30, so the next page loads. A
				    // list shorter than the view gives a negative value and also loads.
				    if(bottom - view.getHeight() < 40){
				    	toPage();
				    }
				}
			}
		}
	}
	
	
	/**
	 * Together with the paging flag, this allows only one page request at a time. Only the -22
	 * handler case clears the flag.
	 */
	private synchronized void toPage() {
		if (paging) {// 上一页还没加载完
			return;
		}
		paging = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
					// Sends the number of tasks already held under "page".
					params.put("page", data.size());
					params.put("pageSize", (ScreenResolutionUtil.get(MyTaskActivityStudent.this).heightPixels)/DipUtil.dip2px(MyTaskActivityStudent.this, 50) + 1);
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(MyTaskActivityStudent.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/task/getStudentTask.app", params, "utf-8");
					page = gson.fromJson(response, Page.class);
					List<CgTask> other = gson.fromJson(page.getData(),new TypeToken<List<CgTask>>() {}.getType());
					if(null != other && other.size() > 0){
						// The held tasks stay first and the new page is appended after them.
						other.addAll(0, data);
						data = other;
					}
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				}catch (Exception e) {
				}
				// Sent after success or failure, since the catch is empty, so paging is always
				// cleared.
				handler.sendEmptyMessage(-22);
			}
		});
		ThreadExecutorUtil.getPool().execute(thread);
	}
	
	public void gotoShowTask(View view) {
		// Finds the task whose id matches the hidden id text in the tapped row.
		TextView id = (TextView) view.findViewById(R.id.student_manage_task_id);
		for (CgTask t : data) {
			if (t.getId().equals(id.getText().toString())) {
				// An unreplied task opens the reply screen with request code 1. A replied task
				// opens its reply list with the whole task as an extra.
				if (t.getReadcommitted() == 0) {
					startActivityForResult(new Intent(this, ShowTaskActivityStudent.class).putExtra("taskId", t.getId()),1);
				}else {
					startActivity(new Intent(this, ShowReplyTaskListActivity.class).putExtra("task", t));
				}
				break;
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode rather than requestCode. A result of 1 reloads both the mappings
		// and the first page.
		switch (resultCode) {
		case 1:
			initData();
			break;
		default:
			break;
		}
	}
	
}
