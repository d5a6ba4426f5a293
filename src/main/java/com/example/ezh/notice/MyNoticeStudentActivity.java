/*
 * Shows the signed-in student's notices in a list that loads one screen-sized page at a time from
 * /notice/getNotice.app, with pull-to-refresh for newer items and scroll-to-bottom paging for
 * older ones. Each request runs on the shared thread pool and passes its result to the UI thread
 * through the handler. On message 4 the handler rebuilds the adapter from the whole
 * userNoticeMappings list; on -1 it ends the refresh animation; on -22 it restores the scroll
 * position and clears the paging flag. initData, update and toPage replace the list field with a
 * new list rather than changing it in place; the page, gson and scroll-position fields they use
 * are inherited.
 */
package com.example.ezh.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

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
import com.example.ezh.entity.CgUserNoticeMapping;
import com.example.ezh.ui.RefreshableView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyNoticeStudentActivity extends MyActivity {
	
	/**
	 * 顶部刷新组件
	 */
	private RefreshableView refreshableView;
	/**
	 * 分页列表组件
	 */
	private ListView listview;
	private Handler handler;
	/**
	 * Maps each row's status value to an item layout: status 1 uses item_notice_0 and status 0
	 * uses item_notice_1. The adapter factory receives this map together with the "status" field
	 * name.
	 */
	private Map<Object, Integer> itemf;
	private List<CgUserNoticeMapping> userNoticeMappings;
	private MySimpleAdapterVariableTemplate adapter;
	/**
	 * 正在加载下一页
	 */
	private boolean paging;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_notice_student);
		// initHandler runs first because the worker thread started by initData posts to handler,
		// which would otherwise still be null.
		initHandler();
		initView();
		initData();
	}
	
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4:
					try{
						// On every message 4 the map and adapter are rebuilt from the full current
						// list, so rows added by update and toPage appear by replacing the
						// adapter.
						itemf = new HashMap<>();
						itemf.put(1, R.layout.item_notice_0);
						itemf.put(0, R.layout.item_notice_1);
						adapter = new SimpleAdapterUtil().getbindAdapter(MyNoticeStudentActivity.this, userNoticeMappings, listview, R.layout.item_notice_0, new int[]{R.id.notice_id,R.id.notice_read_tag,R.id.notice_title,R.id.notice_content,R.id.notice_time_short}, new String[]{"notice.id","status","notice.title","notice.noticeContentBrief","addtimeShort"}, "status", itemf);
						listview.setAdapter(adapter);
						// Records how many notices are currently loaded in the page object.
						page.setPage(userNoticeMappings.size());
					}catch(Exception e){e.printStackTrace();}
					break;
				case -1:
					refreshableView.finishRefreshing();
					break;
				case -22:
					// Scrolls to the row after the first visible one at the last scroll event
					// (first visible 7 gives selection 8), then allows paging again.
					listview.setSelection(startItem);
					paging = false;
					break;
				}
			}
		};
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap < String, Object > params = new HashMap < >();
					params.put("account",myApplication.getUser("cg_user").getAccount());
					params.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					// One row per 50 dp of screen height plus one, using integer division: a
					// heightPixels of 1920 with dip2px returning 150 gives 1920/150+1 = 12+1 = 13.
					params.put("pageSize", (ScreenResolutionUtil.get(MyNoticeStudentActivity.this).heightPixels/DipUtil.dip2px(
							MyNoticeStudentActivity.this, 50))+1);
					// The signature covers only the parameters already in the map, so sign is
					// added last.
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(MyNoticeStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/notice/getNotice.app", params, "utf-8");
					// Replaces both the page and the whole list with the first page. On any
					// failure the old list stays and only -22 is sent.
					page = gson.fromJson(response, Page.class);
					userNoticeMappings = gson.fromJson(page.getData(), new TypeToken < List < CgUserNoticeMapping >> () {
					}.getType());
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Sent on success and failure alike, so paging is always cleared after a
					// reload.
					handler.sendEmptyMessage(-22);
				}
			}
		}));
	}
	
	/**
	 * 初始化界面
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
	
	/**
	 * 顶部刷新触发
	 */
	private void update() {
		if (userNoticeMappings == null || userNoticeMappings.isEmpty()) {// 还没有通知时取第一页
			initData();
			// Ends the refresh animation at once instead of waiting for the reload, which finishes
			// on its own and posts messages 4 and -22.
			handler.sendEmptyMessage(-1);
			return;
		}
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap < String, Object > params = new HashMap < >();
					// Sends the uid of the first row in the current list along with the
					// credentials.
					params.put("uid",userNoticeMappings.get(0).getUid());
					params.put("account",myApplication.getUser("cg_user").getAccount());
					params.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					params.put("pageSize", (ScreenResolutionUtil.get(MyNoticeStudentActivity.this).heightPixels/DipUtil.dip2px(
							MyNoticeStudentActivity.this, 50))+1);
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(MyNoticeStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/notice/getNotice.app", params, "utf-8");
					Page tempPage = gson.fromJson(response, Page.class);
					List<CgUserNoticeMapping> temp = gson.fromJson(tempPage.getData(), new TypeToken < List < CgUserNoticeMapping >> () {}.getType());
					if(temp != null && temp.size()>0){
						// New rows go in front of the existing ones, so the newest stay at the
						// top. A null or empty reply leaves the list unchanged.
						temp.addAll(userNoticeMappings);
						userNoticeMappings = temp;
					}
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
				// Runs after success and failure alike, so the refresh header always closes.
				handler.sendEmptyMessage(-1);
			}
		}));
	}
	
	/**
	 * 底部触发分页事件的方法
	 */
	synchronized private void toPage(){
		if (paging) {// 上一页还没加载完
			return;
		}
		paging = true;
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap < String, Object > params = new HashMap < >();
					params.put("account",myApplication.getUser("cg_user").getAccount());
					params.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					// The page parameter is the count of rows already loaded, not a page number;
					// for example, 26 after two pages of 13.
					params.put("page", userNoticeMappings.size());
					params.put("pageSize", (ScreenResolutionUtil.get(MyNoticeStudentActivity.this).heightPixels/DipUtil.dip2px(
							MyNoticeStudentActivity.this, 50))+1);
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(MyNoticeStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/notice/getNotice.app", params, "utf-8");
					page = gson.fromJson(response, Page.class);
					List<CgUserNoticeMapping> temp = gson.fromJson(page.getData(), new TypeToken < List < CgUserNoticeMapping >> () {}.getType());
					if(temp != null && temp.size()>0){
						// Existing rows come first and the new page is appended after them.
						temp.addAll(0, userNoticeMappings);
						userNoticeMappings = temp;
					}
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				}catch(Exception e){}
				handler.sendEmptyMessage(-1);
				handler.sendEmptyMessage(-22);
			}
		}));
	}

	/**
	 * 内部类，判断列表滑动的状态
	 *
	 */
	private class myOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// lastItem and startItem are inherited fields that the handler reads. For example,
			// first visible 5 with 8 visible gives lastItem 12 and startItem 6.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			startItem = firstVisibleItem + 1 ;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);
				if (lastVisibleItemView != null) {
					int lastBottom = lastVisibleItemView.getBottom();
					int bottom = view.getHeight();
					// Pages when the last visible row's bottom is less than 40 px below the list's
					// bottom edge. For example, a row bottom of 1030 with a list height of 1000
					// gives 30, so toPage runs; toPage ignores the call while a page is still
					// loading.
					if (lastBottom - bottom < 40) {
						toPage();
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result code 1 is the code ReplyNoticeActivity returns after a successful reply; it
		// reloads the first page and replaces the list.
		case 1:
			initData();
			break;
		}
	}
	
}
