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
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Page;
import com.example.ezh.Utils.ScreenResolutionUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgTask;
import com.example.ezh.ui.RefreshableView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 教师发布的作业列表
 */
public class MyTaskActivityTeacher extends MyActivity {

	private static final long serialVersionUID = 1L;

	private MySimpleAdapter adapter;

	private ListView listview;

	private RefreshableView refreshableView;

	private Handler handler;

	private List<CgTask> data;
	private boolean paging;// 正在加载下一页

	private void inithandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -22:
					listview.setSelection(startItem);
					paging = false;
					break;
				case -1:
					refreshableView.finishRefreshing();
					break;
				case 4:
					try {
						adapter = new SimpleAdapterUtil().bind(MyTaskActivityTeacher.this, data, listview, R.layout.item_teacher_manage_task,
								new int[] { R.id.teacher_manage_task_id, R.id.teacher_manage_task_name, R.id.teacher_manage_task_content, R.id.teacher_manage_task_time },
								new String[] { "id", "name", "content", "addtime" });
						page.setPage(data.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_manage_task);
		inithandler();
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				load(1);
			}
		}, R.id.refreshable_view);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnScrollListener(new myOnScrollListener());
		load(0);
	}

	/**
	 * 加载作业：0 第一页，1 顶部刷新（比最新一条更新的作业），2 底部分页
	 */
	private synchronized void load(final int type) {
		if (type == 2) {
			if (paging) {// 上一页还没加载完
				return;
			}
			paging = true;
		}
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					if (type == 1 && data != null && data.size() > 0) {
						params.put("uid", data.get(0).getUid());
					}
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					if (type == 2) {
						params.put("page", data.size());
					}
					params.put("pageSize", ScreenResolutionUtil.get(MyTaskActivityTeacher.this).heightPixels / DipUtil.dip2px(MyTaskActivityTeacher.this, 50) + 1);
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(MyTaskActivityTeacher.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/task/getTeacherTask.app", params, "utf-8");
					Page p = gson.fromJson(response, Page.class);
					List<CgTask> other = gson.fromJson(p.getData(), new TypeToken<List<CgTask>>() {}.getType());
					if (type == 0 || data == null || data.isEmpty()) {// 还没有作业时刷新取第一页
						data = other;
					} else if (other != null && other.size() > 0) {
						other.addAll(type == 1 ? other.size() : 0, data);
						data = other;
					}
					handler.sendEmptyMessage(4);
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

	private class myOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
			startItem = firstVisibleItem + 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				View lastChild = view.getChildAt(view.getChildCount() - 1);
				if (lastChild != null && lastChild.getBottom() - view.getHeight() < 40) {
					load(2);
				}
			}
		}
	}

	public void gotoAddTask(View view) {
		startActivity(new Intent(this, AddTaskActivity.class));
		finish();
	}

	public void gotoShowTask(View view) {
		TextView id = (TextView) view.findViewById(R.id.teacher_manage_task_id);
		for (CgTask t : data) {
			if (t.getId().equals(id.getText().toString())) {
				startActivity(new Intent(this, ShowTaskActivityTeacher.class).putExtra("task", t));
				break;
			}
		}
	}
}
