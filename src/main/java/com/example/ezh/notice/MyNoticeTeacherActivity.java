/*
 * Shows a teacher two notice lists in one ListView, switched by two tab labels: received notices,
 * loaded in pages, and notices the user sent, loaded all at once. Each request runs on a shared
 * thread pool, stores its result in a field, and then posts message codes to a main-thread
 * Handler. The handler binds the list, ends the pull-to-refresh, or restores the scroll position
 * after a page. The model field decides which list a handler case may bind, so a response that
 * arrives after a tab switch is dropped. Returning from AddNoticeActivity with result code 1
 * switches to the sent tab.
 */
package com.example.ezh.notice;

import android.content.Intent;
import android.graphics.Color;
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
import com.example.ezh.Utils.Page;
import com.example.ezh.Utils.ScreenResolutionUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgNotice;
import com.example.ezh.entity.CgUserNoticeMapping;
import com.example.ezh.ui.RefreshableView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教师的公告：收到的公告（分页）和我发布的公告，可以发布新公告
 */
public class MyNoticeTeacherActivity extends MyActivity {

	private RefreshableView refreshableView;
	private ListView listview;
	/**
	 * Tab labels; selectModel draws the active one blue and the other grey.
	 */
	private TextView notice_t1, notice_t2;
	private Handler handler;
	/**
	 * 0 收到的公告，1 我发布的公告
	 */
	private int model;
	/**
	 * Received notices. A first load replaces the list, and a refresh or a page merges into it.
	 * Worker threads write it and the handler reads it on the main thread.
	 */
	private List<CgUserNoticeMapping> userNoticeMappings;
	/**
	 * Set on the calling thread in load and cleared only by message -22, so only one paging
	 * request runs at a time.
	 */
	private boolean paging;// 正在加载下一页
	/**
	 * Sent notices, replaced whole on each load of tab 1.
	 */
	private List<CgNotice> notices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_notice_teacher);
		initHandler();
		initView();
		selectModel(0);
	}

	private void initHandler() {
		// Message codes: 4 binds received notices, 5 binds sent notices, -1 ends the
		// pull-to-refresh, and -22 restores the scroll position after a page and releases the
		// paging guard.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4:
					// Drops a result for the received tab if the user switched to the sent tab
					// while the request ran.
					if (model != 0) {
						break;
					}
					try {
						// Picks a row layout by the status field: status 1 uses item_notice_0 and
						// status 0 uses item_notice_1.
						Map<Object, Integer> itemf = new HashMap<Object, Integer>();
						itemf.put(1, R.layout.item_notice_0);
						itemf.put(0, R.layout.item_notice_1);
						listview.setAdapter(new SimpleAdapterUtil().getbindAdapter(MyNoticeTeacherActivity.this, userNoticeMappings, listview, R.layout.item_notice_0,
								new int[] { R.id.notice_id, R.id.notice_read_tag, R.id.notice_title, R.id.notice_content, R.id.notice_time_short },
								new String[] { "notice.id", "status", "notice.title", "notice.noticeContentBrief", "addtimeShort" }, "status", itemf));
						page.setPage(userNoticeMappings.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 5:
					// The same stale-tab check, for the sent list.
					if (model != 1) {
						break;
					}
					try {
						new SimpleAdapterUtil().bind(MyNoticeTeacherActivity.this, notices, listview, R.layout.item_notice_0,
								new int[] { R.id.notice_id, R.id.notice_title, R.id.notice_content },
								new String[] { "id", "title", "noticeContentBrief" });
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case -1:
					// The worker sends this after every request, whether it succeeded or threw an
					// Exception, so the refresh header is closed in both cases.
					refreshableView.finishRefreshing();
					break;
				case -22:
					// startItem is the first visible position plus one from the last scroll
					// callback. setAdapter has just reset the list to the top, so this moves it
					// back near where the user was.
					listview.setSelection(startItem);
					// Messages run in the order they were sent (4, then -1, then -22), so the
					// guard is released only after the new rows are bound.
					paging = false;
					break;
				}
			}
		};
	}

	private void initView() {
		notice_t1 = (TextView) findViewById(R.id.notice_t1);
		notice_t2 = (TextView) findViewById(R.id.notice_t2);
		notice_t1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectModel(0);
			}
		});
		notice_t2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectModel(1);
			}
		});
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				load(1);
			}
		}, R.id.refreshable_view);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnScrollListener(new myOnScrollListener());
	}

	private void selectModel(int model) {
		this.model = model;
		// #459BE8 marks the selected tab and #929292 marks the other one.
		notice_t1.setTextColor(model == 0 ? Color.parseColor("#459BE8") : Color.parseColor("#929292"));
		notice_t2.setTextColor(model == 1 ? Color.parseColor("#459BE8") : Color.parseColor("#929292"));
		// Clears the old rows at once, so the previous tab's data is not shown while the new load
		// runs.
		listview.setAdapter(null);
		load(0);
	}

	/**
	 * 加载公告：0 第一页，1 顶部刷新，2 底部分页；我发布的公告一次全部加载
	 */
	private synchronized void load(final int type) {
		// Only type 2 is guarded; types 0 and 1 always start a request.
		if (type == 2) {
			if (paging) {// 上一页还没加载完
				return;
			}
			paging = true;
		}
		// Captures the tab at call time, so the worker sends the request for that tab even if
		// model changes before the worker runs.
		final int m = model;
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// Only a pull-to-refresh of a non-empty received list sends the first item's
					// uid. First loads, pages and empty lists send no uid.
					if (m == 0 && type == 1 && userNoticeMappings != null && userNoticeMappings.size() > 0) {
						params.put("uid", userNoticeMappings.get(0).getUid());
					}
					params.put("account", myApplication.getUser("cg_user").getAccount());
					// The stored password is decrypted with the first literal key and then
					// re-encrypted with the second one before it is sent.
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					if (m == 1) {
						// The signature covers only the entries put so far, so it must be added
						// after all the others.
						params.put("sign", Signature.getSignatureByDES(params));
						String response = new HTTPUtil(MyNoticeTeacherActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/notice/getSendNotice.app", params, "utf-8");
						// Replaces the whole sent list, since sent notices are not paged.
						notices = gson.fromJson(response, new TypeToken<List<CgNotice>>() {}.getType());
						handler.sendEmptyMessage(5);
					} else {
						if (type == 2) {
							// Sends the number of items already loaded rather than a page index;
							// for example, 24 after two pages of 12.
							params.put("page", userNoticeMappings.size());
						}
						// The page size is the number of 50dp rows that fit the screen height,
						// plus one. For example, a 1920 px screen at density 3 gives 1920 / 150 =
						// 12, plus 1 = 13.
						params.put("pageSize", ScreenResolutionUtil.get(MyNoticeTeacherActivity.this).heightPixels / DipUtil.dip2px(MyNoticeTeacherActivity.this, 50) + 1);
						params.put("sign", Signature.getSignatureByDES(params));
						String response = new HTTPUtil(MyNoticeTeacherActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/notice/getNotice.app", params, "utf-8");
						Page p = gson.fromJson(response, Page.class);
						// The item list comes from a second parse of the page's data field.
						List<CgUserNoticeMapping> temp = gson.fromJson(p.getData(), new TypeToken<List<CgUserNoticeMapping>>() {}.getType());
						// A first load always replaces the list, even when the result is empty or
						// null.
						if (type == 0 || userNoticeMappings == null || userNoticeMappings.isEmpty()) {// 还没有公告时刷新取第一页
							userNoticeMappings = temp;
						} else if (temp != null && temp.size() > 0) {
							// A refresh (type 1) appends the old list after the new items, and a
							// page (type 2) puts the old list before them. With old [a,b] and new
							// [c], a refresh gives [c,a,b] and a page gives [a,b,c]. An empty or
							// null result leaves the list unchanged but still rebinds it.
							temp.addAll(type == 1 ? temp.size() : 0, userNoticeMappings);
							userNoticeMappings = temp;
						}
						handler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(-1);
				if (type == 2) {
					handler.sendEmptyMessage(-22);
				}
			}
		}));
	}

	/**
	 * Records the visible positions for the scroll restore, and starts paging when the received
	 * list is scrolled near its bottom.
	 */
	private class myOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
			// Message -22 scrolls back to this position after the list is rebound.
			startItem = firstVisibleItem + 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Checks only when scrolling stops, and only on the received tab, because sent notices
			// are not paged.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && model == 0) {
				View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);
				// Triggers when the last child ends less than 40 px below the list's bottom edge.
				// For example, a bottom of 1210 in a 1200 px list gives 10. A short list whose
				// last row ends above the edge gives a negative value and also triggers.
				if (lastVisibleItemView != null && lastVisibleItemView.getBottom() - view.getHeight() < 40) {
					load(2);
				}
			}
		}
	}

	/**
	 * 发布公告
	 */
	public void gotoAddNotice(View view) {
		// Uses request code 1; onActivityResult handles the result.
		startActivityForResult(new Intent(this, AddNoticeActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 switches to the sent tab and reloads it; the request code is not
		// checked.
		if (resultCode == 1) {
			selectModel(1);
		}
	}
}
