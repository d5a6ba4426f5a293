/*
 * Shows the replies submitted for one task, passed in as the "task" extra, in a pull-to-refresh
 * list that pages on scroll. Three background loaders, initData, update and toPage, each post a
 * signed request to the same reply endpoint on the shared pool. Each stores its result in
 * userTaskMappings and page, then messages the main-thread handler. The handler rebinds the
 * adapter (what 4), closes the refresh header (what -1), or restores the scroll position and
 * releases the paging flag (what -22). A result code of 1 from the student task screen reloads the
 * first page.
 */
package com.example.ezh.task;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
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
import com.example.ezh.entity.CgUserTaskMapping;
import com.example.ezh.ui.RefreshableView;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShowReplyTaskListActivity extends MyActivity{
	        
	private ListView listview;
	private RefreshableView refreshableView;
	private Button show_reply_task_list_button;
	
	private MySimpleAdapter adapter;
	private List<CgUserTaskMapping> userTaskMappings;
	
	private CgTask task;
	
	private Handler handler;
	
	private ArrayList<View> views;
	
	/**
	 * Set by toPage before its request and cleared only by the -22 message, so scroll-end events
	 * that arrive while a page loads are ignored.
	 */
	private boolean paging;// 正在加载下一页
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_show_reply_task_list);
        
        // Read before anything else because initView and every loader dereference task; a missing
        // extra makes initView throw.
        task = (CgTask) getIntent().getSerializableExtra("task");
        
        // The handler must exist before any loader runs, since pool threads send to it.
        initHandler();
        initView();
        initData();
    }

	private void initHandler() {
		
		// A no-argument Handler binds to the looper of the thread that creates it, the main thread
		// here, so the cases below run on the UI thread although the messages come from pool
		// threads.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				
				switch (msg.what) {
				case 4:
					try {
						// A fresh adapter over the whole current list is built on every load,
						// mapping id, addtime, the nested user.name, statusSTR and replyContent
						// onto the row views in the same order as the id array.
						adapter = new SimpleAdapterUtil().bind(
								ShowReplyTaskListActivity.this,
								userTaskMappings, listview, R.layout.item_show_reply_task_list,
								new int[] { R.id.show_reply_task_list_id,
											R.id.show_reply_task_list_addtime,
											R.id.show_reply_task_list_username,
											R.id.show_reply_task_list_status,
											R.id.show_reply_task_list_content },
								 					new String[] { "id", "addtime",
														"user.name",
														"statusSTR", "replyContent" });
						listview.setAdapter(adapter);
						
						// Records the number of loaded rows on page; any exception in the bind is
						// printed and the previous adapter stays.
						page.setPage(userTaskMappings.size());
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Sent from initData's finally block and after update's catch, so the refresh
				// header closes whether the request worked or not.
				case -1:
					refreshableView.finishRefreshing();
					break;
				case -22:
					// startItem is the first visible position plus one, saved by the scroll
					// listener; clearing paging here is what lets toPage run again.
					listview.setSelection(startItem);
					paging = false;
					break;
				}
			};
		};
	}
	
	private void initData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
		
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					// The stored password is decrypted with one fixed string and re-encrypted with
					// another before it is sent.
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),	"321cvcxa"));
					params.put("taskid", task.getId());
					// Page size is how many 50-dp rows fit the screen height, plus one; with
					// integer division a 1920-pixel height and a 150-pixel row give 1920/150 = 12,
					// so 13 rows.
					params.put("pageSize", ScreenResolutionUtil.get(ShowReplyTaskListActivity.this).heightPixels/DipUtil.dip2px(ShowReplyTaskListActivity.this, 50)+1);
					
					// The signature covers every parameter already in the map, so sign is put
					// last.
					params.put("sign", Signature.getSignatureByDES(params));
					
					String response = new HTTPUtil(ShowReplyTaskListActivity.this).sendPOSTRequestAutoSession(
							URLUtil.getDomainname() + "/task/getUserTaskReply.app", params, "utf-8");
					
					// page is replaced by the decoded response; its data field holds the reply
					// list as JSON, decoded separately with a TypeToken for the generic list type.
					page = gson.fromJson(response, Page.class);
					
					userTaskMappings = gson.fromJson(page.getData(), new TypeToken<List<CgUserTaskMapping>>(){}.getType());
					
					handler.sendEmptyMessage(4);
				
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					// The -1 message follows even when the request or parsing throws, in which
					// case no what-4 message is sent.
					handler.sendEmptyMessage(-1);
				}
				
			}
		}));
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		
		show_reply_task_list_button = (Button) findViewById(R.id.show_reply_task_list_button);
		
		TextView tv = (TextView) findViewById(R.id.task_reply_task_endtime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date endtime = sdf.parse(task.getEndTime());
			// An end time at or before now turns the label red and hides the reply button; a later
			// one shows it in black. Text that does not fit the pattern leaves both at their
			// layout defaults.
			if(endtime.getTime()<=System.currentTimeMillis()){
				tv.setTextColor(Color.parseColor("#ff0000"));
				show_reply_task_list_button.setVisibility(View.GONE);
			}else{
				tv.setTextColor(Color.parseColor("#000000"));
				show_reply_task_list_button.setVisibility(View.VISIBLE);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        // Pulling down calls update, which sends the uid of the first loaded row and puts any
        // returned rows ahead of the existing ones.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
            	update();
            }
        }, R.id.refreshable_view);
        
        this.listview = (ListView) findViewById(R.id.listview);
        listview.setOnScrollListener(new myOnScrollListener());
        views = new ArrayList<View>();
		views.add(findViewById(R.id.task_reply_task_name));
		views.add(findViewById(R.id.task_reply_task_content));
		views.add(findViewById(R.id.task_reply_task_addtime));
		views.add(findViewById(R.id.task_reply_task_endtime));
		try {
			new SimpleAdapterUtil().bindViewByTag(ShowReplyTaskListActivity.this, task, views, "data.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void update() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// If the list is empty or not yet loaded this throws; the catch prints it and
					// only the -1 message follows.
					params.put("uid", userTaskMappings.get(0).getUid());
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					params.put("taskid", task.getId());
					
					params.put("pageSize", ScreenResolutionUtil.get(ShowReplyTaskListActivity.this).heightPixels/DipUtil.dip2px(ShowReplyTaskListActivity.this, 50)+1);
					params.put("sign", Signature.getSignatureByDES(params));
					
					String response = new HTTPUtil(ShowReplyTaskListActivity.this).sendPOSTRequestAutoSession(
							URLUtil.getDomainname() + "/task/getUserTaskReply.app", params, "utf-8");
					
					Page pageData = gson.fromJson(response, Page.class);
					List<CgUserTaskMapping> list = gson.fromJson(pageData.getData(), new TypeToken<List<CgUserTaskMapping>>(){}.getType());
					// Returned rows go in front: 3 new rows and 10 held give 13, with the new ones
					// at positions 0 to 2. An empty or null result leaves the list as is, but what
					// 4 still rebinds it.
					if (list != null && list.size() > 0) {
						list.addAll(userTaskMappings);
						userTaskMappings = list;
					}
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(-1);
		}}));
	}

	private class myOnScrollListener implements  AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With rows 5 to 12 on screen (first 5, count 8), lastItem is 5 + 8 - 1 = 12 and
			// startItem is 6.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			startItem = firstVisibleItem + 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Once scrolling stops, a last child whose bottom lies less than 40 pixels past the
			// list height, such as 830 against 800, triggers toPage. A list shorter than the view
			// gives a negative difference and triggers it too.
			if (scrollState == SCROLL_STATE_IDLE) {
				View lastChild = view.getChildAt(view.getChildCount() - 1);
				if (lastChild != null) {
					int bottom = lastChild.getBottom();
					if (bottom - view.getHeight() < 40) {
						toPage();
					}
				}
			}
		}
	}
	 
	
	/**
	 * synchronized so that the check and the set of paging happen together; the flag stays true
	 * until the worker's -22 message.
	 */
	private synchronized void toPage() {
		if (paging) {// 上一页还没加载完
			return;
		}
		paging = true;
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					params.put("taskid", task.getId());
					// The count of rows already held is sent as page, so with 13 rows loaded the
					// request carries page 13.
					params.put("page", userTaskMappings.size());
					
					params.put("pageSize", ScreenResolutionUtil.get(ShowReplyTaskListActivity.this).heightPixels/DipUtil.dip2px(ShowReplyTaskListActivity.this, 50)+1);
					params.put("sign", Signature.getSignatureByDES(params));
					
					String response = new HTTPUtil(ShowReplyTaskListActivity.this).sendPOSTRequestAutoSession(
							URLUtil.getDomainName() + "/task/getUserTaskReply.app", params, "utf-8");
					
					page = gson.fromJson(response, Page.class);
					List<CgUserTaskMapping> list = gson.fromJson(page.getData(), new TypeToken<List<CgUserTaskMapping>>(){}.getType());
					if (list != null && list.size() > 0) {
						
						// Held rows are inserted at index 0, so new rows follow them: 13 held plus
						// 13 returned give 26, the new ones at 13 to 25.
						list.addAll(0, userTaskMappings);
						userTaskMappings = list;
					}
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
				// Sent after every outcome, a swallowed exception included, so the scroll position
				// is restored and paging cleared.
				handler.sendEmptyMessage(-22);
		}}));
	}
	
	
	public void next(View view){
		startActivityForResult(new Intent(this, ShowTaskActivityStudent.class).putExtra("taskId", task.getId()), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code: a child returning 1 makes initData
		// reload the first page, replacing the list.
		switch (resultCode) {
		case 1:
			initData();
			break;

		default:
			break;
		}
	}
	
	public void gotoModify(View v){
		final TextView id = (TextView) v.findViewById(R.id.show_reply_task_list_id);
		// v is the tapped row, whose id view holds the mapping id written by the adapter; the loop
		// does not stop at a match, so each mapping with that id opens its own screen with request
		// code 1.
		for (CgUserTaskMapping userTaskMapping : this.userTaskMappings) {
			if(userTaskMapping.getId().equals(id.getText().toString())){
				this.startActivityForResult(new Intent(ShowReplyTaskListActivity.this,ShowTaskActivityStudent.class).putExtra("userTaskMapping", userTaskMapping), 1);
			}
		}
	}
	

}
