/*
 * Lists absence-from-duty records, limited to one user when an "id" extra is passed in. Three
 * loaders share the data list and the same endpoint. initData fetches the first page, update
 * (pull-to-refresh) sends the first record's uid and puts the results before the list, and toPage
 * (run when the list is scrolled to the bottom) sends data.size() as an offset and adds the
 * results after the list. Each loader parses a Page wrapper whose data field holds the record
 * JSON, then posts message 4 to rebind the adapter on the main thread. Message -1 ends the refresh
 * animation and -22 restores the scroll position.
 */
package com.example.ezh.attendance;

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
import com.example.ezh.entity.CgAbsenceFromDuty;
import com.example.ezh.ui.RefreshableView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class AbsenceFromDutyRecordActivity extends MyActivity{

	private static final long serialVersionUID = 1L;
	private ListView listview;
	
	private Handler handler;
	
	// 传递的数据
	private String id;
	private RefreshableView refreshableView;
	/**
	 * Shared by all three loaders: refresh results go in front, later pages at the end, and
	 * data.get(0) is the anchor for the next refresh.
	 */
	private List<CgAbsenceFromDuty> data;
	private MySimpleAdapter adapter;
	
	private void inithandler(){
		handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Posted after paging so the rebuilt adapter does not leave the list at its
					// top.
					case -22:
						listview.setSelection(startItem);
						break;
					// Stops the pull-to-refresh animation; initData and update both send it even
					// when the request fails.
					case -1:
						refreshableView.finishRefreshing();
						break;
					case 4:
						try{
							// The three view ids pair in order with the three property paths, so
							// rollCall.id fills absence_from_duty_id, which gotoShowAttendance
							// later reads.
							adapter = new SimpleAdapterUtil().bind(AbsenceFromDutyRecordActivity.this, data, listview, 
									R.layout.item_absence_from_duty, 
									new int[]{R.id.absence_from_duty_id, R.id.absence_from_duty_curriculumname, R.id.absence_from_duty_time},
									new String[]{"rollCall.id", "rollCall.curriculum.curriculumName", "addtime"});
							listview.setAdapter(adapter);
							page.setPage(data.size());
						}catch (Exception e) {
							e.printStackTrace();
						}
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
		setSelfThis(this);
		setContentView(R.layout.activity_absence_from_duty);

		// May be null or empty, in which case no userId is sent with any request.
		id = getIntent().getStringExtra("id");
		inithandler();
		initView();
		initData();
	}
	
	private void initData(){
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<>();
					params.put("account",myApplication.getUser("cg_user").getAccount());
					params.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"), "321cvcxa"));
					if (id != null && id.length() > 0) {
						params.put("userId", id);
					}
					// pageSize is one more than the number of 50dp rows that fit the screen
					// height; for a 1920 px screen where 50dp is 150 px, it is 1920/150 + 1, just
					// over one screenful.
					params.put("pageSize", ScreenResolutionUtil.get(AbsenceFromDutyRecordActivity.this).heightPixels/DipUtil.dip2px(AbsenceFromDutyRecordActivity.this, 50.0F) + 1);
					params.put("sign",Signature.getSignatureByDES(params));
					String response = new HTTPUtil(AbsenceFromDutyRecordActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname()+"/attendance/getStudentAbsenceFromDuty.app", params, "utf-8");
					// Replaces the inherited page object, which message 4 then updates with the
					// record count.
					page = gson.fromJson(response, Page.class);
					// page.getData() holds the records as a JSON string, so it is parsed a second
					// time into the typed list.
					AbsenceFromDutyRecordActivity.this.data = gson.fromJson(page.getData(), new TypeToken<List<CgAbsenceFromDuty>>(){}.getType());
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally{
					handler.sendEmptyMessage(-1);
				}
			}
		}));
	}
	private void initView(){
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		// Pulling down calls update; the second argument is the view's own id.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// 拉动刷新
				update();
			}
		}, R.id.refreshable_view);
		listview=(ListView) findViewById(R.id.listview);
		listview.setOnScrollListener(new myOnScrollListener());
	}
	
	
	
	/**
	 * 添加考勤
	 * @param v
	 */
	public void gotoAddAttendance(View v) {
		startActivity(new Intent(this, AddAttendanceActivity.class));
	}
	
	/**
	 * 拉动刷新
	 */
	private void update(){
		// An empty list has no first record to anchor on, so it falls back to a full first-page
		// load.
		if (data == null || data.size() == 0) {
			initData();
			return;
		}
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<>();
					// The first record's uid is sent along, and any records returned are placed
					// before the existing list.
					params.put("uid", data.get(0).getUid());
					params.put("account",myApplication.getUser("cg_user").getAccount());
					params.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"), "321cvcxa"));
					if (id != null && id.length() > 0) {
						params.put("userId", id);
					}
					params.put("pageSize", ScreenResolutionUtil.get(AbsenceFromDutyRecordActivity.this).heightPixels/DipUtil.dip2px(AbsenceFromDutyRecordActivity.this, 50.0F) + 1);
					params.put("sign",Signature.getSignatureByDES(params));
					String response = new HTTPUtil(AbsenceFromDutyRecordActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname()+"/attendance/getStudentAbsenceFromDuty.app", params, "utf-8");
					// A local Page is used here, so a refresh does not replace the inherited page
					// field.
					Page page = gson.fromJson(response, Page.class);
					List<CgAbsenceFromDuty> myData = gson.fromJson(page.getData(), new TypeToken<List<CgAbsenceFromDuty>>(){}.getType());
					// A null or empty response leaves data unchanged, but message 4 is still sent
					// and rebinds the same list.
					if (myData != null && myData.size()>0) {
						// New records go first: existing [A,B] and response [X] give [X,A,B].
						myData.addAll(AbsenceFromDutyRecordActivity.this.data);
						AbsenceFromDutyRecordActivity.this.data = myData;
					}
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after the try/catch, so the refresh animation stops on success or failure.
				handler.sendEmptyMessage(-1);
			}
		}));
	}
	
	/**
	 * 分页
	 */
	private synchronized void toPage(){
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<>();
					params.put("account",myApplication.getUser("cg_user").getAccount());
					params.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"), "321cvcxa"));
					if (id != null && id.length() > 0) {
						params.put("userId", id);
					}
					// The offset is the count already loaded; with 13 records, page is 13.
					params.put("page", data.size());
					params.put("pageSize", ScreenResolutionUtil.get(AbsenceFromDutyRecordActivity.this).heightPixels/DipUtil.dip2px(AbsenceFromDutyRecordActivity.this, 50.0F) + 1);
					params.put("sign",Signature.getSignatureByDES(params));
					String response = new HTTPUtil(AbsenceFromDutyRecordActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName()+"/attendance/getStudentAbsenceFromDuty.app", params, "utf-8");
					page = gson.fromJson(response, Page.class);
					List<CgAbsenceFromDuty> myData = gson.fromJson(page.getData(), new TypeToken<List<CgAbsenceFromDuty>>(){}.getType());
					if (myData != null && myData.size()>0) {
						// Existing records are inserted at index 0, so the new page lands after
						// them: [A,B] and [C,D] give [A,B,C,D].
						myData.addAll(0, AbsenceFromDutyRecordActivity.this.data);
						AbsenceFromDutyRecordActivity.this.data = myData;
					}
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				} catch (Exception e) {}
				// Sent after the try/catch, so the view returns to startItem whether or not a new
				// page arrived.
				handler.sendEmptyMessage(-22);
			}
		}));
	}
	
	/**
	 * 查看详情
	 * @param v
	 */
	public void gotoShowAttendance(View v) {
		// v is the clicked row, and its id TextView holds the rollCall.id bound in message 4.
		TextView id = (TextView) v.findViewById(R.id.absence_from_duty_id);
		startActivity(new Intent(this, ShowAttendanceActivity.class).putExtra("id", id.getText().toString()));
	}
	
	private class myOnScrollListener implements AbsListView.OnScrollListener{
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
			// startItem is read by message -22 to reposition the list after it is rebound.
			startItem = firstVisibleItem + 1;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Once scrolling stops, the gap between the last visible child's bottom and the list's
			// height is checked; under 40 px, for example bottom 1010 and height 1000, loads the
			// next page. A list shorter than the screen gives a negative gap, so every idle scroll
			// state triggers toPage.
			if (scrollState==SCROLL_STATE_IDLE) {
				View v = view.getChildAt(view.getChildCount()-1);
				if (null!=v) {
					int distance=v.getBottom()-view.getHeight();
					if (distance<40) {
						toPage();
					}
				}
			}
		}
	}
}
