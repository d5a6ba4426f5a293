/*
 * Shows the join-request records of one group, passed in as the serializable "groupTemp" extra,
 * and lets the viewer approve or reject each record. Three loaders post a signed request to the
 * same endpoint on a pool thread: initList loads the first page, update runs on pull-to-refresh
 * and toPage runs on reaching the bottom. Each then sends message 4, so the handler rebuilds the
 * adapter on the UI thread from the shared data list. The approve and reject buttons go through
 * examine, whose reply is toasted, stored on the button and followed by a fresh initList. initList
 * has to fill data first, since update and toPage both call data.size().
 */
package com.example.ezh.contactsbook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.example.ezh.entity.CgGroupTemp;
import com.example.ezh.entity.CgUserGroupApply;
import com.example.ezh.ui.RefreshableView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupApplyRecordActivity extends MyActivity {
	private Handler handler;
	private CgGroupTemp groupTemp;
	private ListView listview;
	/**
	 * Endpoint shared by initList, update and toPage; the three differ only in the parameters they
	 * post.
	 */
	private static final String PATH = URLUtil.getDomainName() + "/group/getGroupApplyRecord.app";
	/**
	 * Rows in display order: initList replaces the list, toPage appends to it, update inserts at
	 * the front, and message 4 binds it to the list.
	 */
	private List<CgUserGroupApply> data;
	private MySimpleAdapterVariableTemplate adapter;
	private RefreshableView refreshableView;

	/** 初始化Handler对象，在里面接受到消息后完成相应的操作 */
	private void inithandler() {
		// Runs on the UI thread: 4 rebuilds the list, -22 restores the scroll position, and -99
		// reports an examine result; any other code, including the -1 the loaders send, is
		// ignored.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:// 重新加载List数据
					try {
						// Picks a row layout from each record's "status" value; 1 and -1 are the
						// values examineSuccess and examineFail send.
						Map<Object, Integer> items = new HashMap<Object, Integer>();
						items.put(0, R.layout.item_group_apply_record);
						items.put(1, R.layout.item_group_apply_record_1);
						items.put(-1, R.layout.item_group_apply_record_2);
						// Each view id is filled from the field name at the same index, and
						// "status" selects the layout through items.
						adapter = new SimpleAdapterUtil()
								.getbindAdapter(
										GroupApplyRecordActivity.this,
										data,
										listview,
										R.layout.item_group_apply_record,
										new int[] {
												R.id.group_apply_user_name,
												R.id.group_apply_time,
												R.id.group_apply_id,
												R.id.group_apply_status },
										new String[] { "user.name", "addtime",
												"id", "status" }, "status",
										items);
						listview.setAdapter(adapter);
						// Stores the loaded row count in the inherited page object, the same count
						// toPage sends as its "page" parameter.
						page.setPage(data.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case -22:
					// startItem is one past the first row visible at the last scroll, so if the
					// top row was 5 the list returns to row 6 after the adapter is replaced.
					listview.setSelection(startItem);
					break;
					
				case -99:
					View tagView = (View) msg.obj;
					// With the reply on its tag, a second press on this button toasts the reply
					// instead of sending it again.
					tagView.setTag(msg.getData().getString("value"));
					Toast.makeText(GroupApplyRecordActivity.this,
							msg.getData().getString("value"), Toast.LENGTH_LONG)
							.show();
					initList();
					break;
				default:
					break;
				}
			}

		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_application_record);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		// Pulling the list down calls update, which inserts newer records at the front.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				update();
			}
		}, R.id.refreshable_view);
		listview = (ListView) findViewById(R.id.msg_listview);
		listview.setOnScrollListener(new myOnScrollListener());
		inithandler();
		// Read before initList because every request posts groupTemp's id.
		groupTemp = (CgGroupTemp) getIntent().getSerializableExtra(
				"groupTemp");
		initList();
	}

	/** 自定义ScrollListener实现滚动到底自动刷新 */
	private class myOnScrollListener implements android.widget.AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With firstVisibleItem 3 and 6 rows visible, lastItem is 8 and startItem is 4.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			startItem = firstVisibleItem + 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The child index count - 1 - firstVisiblePosition points at the last row, so the
			// lookup is non-null only while that row is laid out; with 20 rows and the first
			// visible at 14 it asks for child 5.
			if (scrollState == SCROLL_STATE_IDLE
					&& (view.getChildAt(view.getCount() - 1 - view.getFirstVisiblePosition()) != null)) {
				int bottom = view.getChildAt(view.getCount() - 1 - view.getFirstVisiblePosition()).getBottom();
				// Loads the next page once the last row's bottom is less than 40 px below the
				// list's height.
				if ((bottom - view.getHeight()) < 40) {
					toPage();
				}
			}
		}

	}

	/**
	 * 分页加载
	 */
	private synchronized void toPage() {
		// synchronized only covers queuing the task; the request itself runs later on the pool.
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = null;
					/* 建立HTTP连接 */
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("groupId",
							groupTemp.getId());
					params.put("account", myApplication.getUser("cg_user")
							.getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil
							.decryptRandom(myApplication.getUser("cg_user")
									.getPassword(), "00001111"), "321cvcxa"));
					// The current row count is the offset sent as "page", so the next records are
					// appended after those already shown.
					params.put("page", data.size());
					params.put("sign", Signature.getSignatureByDES(params));
					HTTPUtil http = new HTTPUtil(GroupApplyRecordActivity.this);
					result = http.sendPOSTRequestAutoSession(PATH, params,
							"utf-8");
					// Replaces the shared page object with this reply's paging data.
					page = gson.fromJson(result, Page.class);
					List<CgUserGroupApply> tmp = gson.fromJson(page.getData(),
							new TypeToken<List<CgUserGroupApply>>() {
							}.getType());
					// A null or empty result adds nothing, but message 4 still rebinds the same
					// rows.
					if (tmp != null && tmp.size() > 0) {
						data.addAll(tmp);
					}
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
				// Sent even when the request throws, so the scroll position is restored after
				// every attempt.
				handler.sendEmptyMessage(-22);
			}
		}));
	}

	/**
	 * 刷新，在列表前端插入最新记录
	 */
	private void update() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = null;
					/* 建立HTTP连接 */
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("groupId",
							groupTemp.getId());
					if (data.size() > 0)
						params.put("uid", data.get(0).getUid());
					params.put("account", myApplication.getUser("cg_user")
							.getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil
							.decryptRandom(myApplication.getUser("cg_user")
									.getPassword(), "00001111"), "321cvcxa"));
					// Rows needed to fill the screen: a 1920 px tall screen with 80 dp equal to
					// 240 px gives 1920 / 240 + 1 = 9.
					params.put("pageSize", ScreenResolutionUtil.get(
							GroupApplyRecordActivity.this).heightPixels
							/ DipUtil.dip2px(GroupApplyRecordActivity.this, 80) + 1);
					params.put("sign", Signature.getSignatureByDES(params));
					HTTPUtil http = new HTTPUtil(GroupApplyRecordActivity.this);
					result = http.sendPOSTRequestAutoSession(PATH, params,
							"utf-8");
					// Kept local so the paging state held in page is left as toPage last set it.
					Page p = gson.fromJson(result, Page.class);
					List<CgUserGroupApply> tmp = gson.fromJson(p.getData(),
							new TypeToken<List<CgUserGroupApply>>() {
							}.getType());
					if (tmp != null && tmp.size() > 0) {
						// Inserted at index 0 so the fetched records go above the existing ones in
						// their received order.
						data.addAll(0, tmp);
					}
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// In finally so the pull-to-refresh indicator stops even when the request
					// fails.
					refreshableView.finishRefreshing();
					handler.sendEmptyMessage(-1);
				}
			}
		}));
	}

	/** 从服务器加载群组申请记录的第一页数据 */
	private void initList() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Reset before the request, so a failed request leaves an empty list rather
					// than the old rows.
					data = new ArrayList<CgUserGroupApply>();
					String result = null;
					/* 建立HTTP连接 */
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("groupId",
							groupTemp.getId());
					params.put("account", myApplication.getUser("cg_user")
							.getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil
							.decryptRandom(myApplication.getUser("cg_user")
									.getPassword(), "00001111"), "321cvcxa"));
					params.put("pageSize", ScreenResolutionUtil.get(
							GroupApplyRecordActivity.this).heightPixels
							/ DipUtil.dip2px(GroupApplyRecordActivity.this, 80) + 1);
					params.put("sign", Signature.getSignatureByDES(params));
					HTTPUtil http = new HTTPUtil(GroupApplyRecordActivity.this);
					result = http.sendPOSTRequestAutoSession(PATH, params,
							"utf-8");
					page = gson.fromJson(result, Page.class);
					// On success the parsed list replaces the empty one created above.
					data = gson.fromJson(page.getData(),
							new TypeToken<List<CgUserGroupApply>>() {
							}.getType());
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
				handler.sendEmptyMessage(-1);
			}
		}));
	}
	/**
	 * 请求通过或否决
	 */
	private void examine(final int status, final String groupApplyId,final View view) {
		// A non-empty tag means this button already got a reply, so that reply is shown and no
		// request is made.
		if(view.getTag()!=null&&view.getTag().toString().length()>0){
			Toast.makeText(this, view.getTag().toString(), Toast.LENGTH_LONG).show();
		}else{
			ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String result = null;
						/* 建立HTTP连接 */
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("groupApplyId", groupApplyId);
						params.put("status", status);
						params.put("account", myApplication.getUser("cg_user")
								.getAccount());
						params.put("password", DesUtil.encryptRandom(DesUtil
								.decryptRandom(myApplication.getUser("cg_user")
										.getPassword(), "00001111"), "321cvcxa"));
						params.put("sign", Signature.getSignatureByDES(params));
						HTTPUtil http = new HTTPUtil(GroupApplyRecordActivity.this);
						result = http.sendPOSTRequestAutoSession(URLUtil.getDomainname()
								+ "/group/examineGroupApply.app", params,
								"utf-8");
						// A reply of "1" is turned into a completion message; any other reply is
						// shown unchanged.
						if (result.equals("1")) {
							result = "审核完毕";
						}
						Message msg = new Message();
						msg.getData().putString("value", result);
						msg.what = -99;
						// The pressed button travels in msg.obj so message -99 can tag it.
						msg.obj = view;
						handler.sendMessage(msg);
					} catch (Exception e) {
					}
					handler.sendEmptyMessage(-1);
				}
			}));
		}
	}


	/**
	 * 通过申请
	 * @param view
	 */
	public void examineSuccess(View view){
		// Approves with status 1, reading the record id from the group_apply_id view in the
		// button's parent row.
		examine(1, ((TextView)((View) view.getParent()).findViewById(R.id.group_apply_id)).getText().toString(),view);
	}
	/**
	 * 否决申请
	 * @param view
	 */
	public void examineFail(View view){
		// Rejects with status -1, using the same id lookup as examineSuccess.
		examine(-1, ((TextView)((View) view.getParent()).findViewById(R.id.group_apply_id)).getText().toString(),view);
	}
}
