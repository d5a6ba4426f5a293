/*
 * Shows attendance statistics for the practice station passed in the intent, with three tabs that
 * each request a different statistic mode. getData posts the current mode, the station id and the
 * user's signed credentials on a pool thread. It parses the reply into string arrays held in data,
 * then sends message 4. The handler turns each array into a row map and replaces the list adapter.
 * tabEffect sets the mode from the tapped tab, recolors the tabs and reloads only when the mode
 * changed.
 */
package com.example.ezh.attendance;

import com.example.ezh.Utils.URLUtil;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgPracticeStation;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 考勤统计
 */
public class CheckWorkAttendanceActivity extends MyActivity{
	
	/**
	 * Read from the launching intent; getData needs its id on every request.
	 */
	private CgPracticeStation practiceStation;
	private int model;// selected tab: 0, 1 or 2
	private Handler handler;
	private ListView listview;
	private MySimpleAdapter adapter;
	/**
	 * Each element is one row of at least five strings: id, name and three counts. It is written
	 * by the worker thread and read by the handler.
	 */
	private List<String[]> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_check_work_attendance);

		initHandler();
		practiceStation = (CgPracticeStation) getIntent().getSerializableExtra("practiceStation");
		listview = (ListView) findViewById(R.id.listview);
		getData();
	}

	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// A row shorter than five entries throws inside this block; the exception is
				// printed and the list keeps its previous adapter.
				case 4:
					try {
						List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						for(String [] row: data){
							HashMap<String, Object> map = new HashMap<String,Object>();
							map.put("id", row[0]);
							map.put("name", row[1]);
							map.put("count_0", row[2]);
							map.put("count_1", row[3]);
							map.put("count_2", row[4]);
							rows.add(map);
						}
						// A fresh adapter is built for every response, so switching tabs fully
						// replaces the rows shown.
						adapter = new MySimpleAdapter(CheckWorkAttendanceActivity.this, rows, R.layout.item_check_work_attendance,
								new String[]{"id", "name", "count_0", "count_1", "count_2"}, new int[]{R.id.check_work_attendance_id, R.id.check_work_attendance_name, R.id.check_work_attendance_count0, R.id.check_work_attendance_count1, R.id.check_work_attendance_count2});
						listview.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				default:
					break;
				}
			}
		
		};
	}
	
	private void getData(){
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/statistics/getCheckWorkAttendance.app";
					HashMap<String, Object> params = new HashMap<String,Object>();
					// The mode defaults to 0, so the first load requests the first tab's
					// statistics.
					params.put("model", model);
					params.put("practiceStationId", practiceStation.getId());
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
					params.put("sign", Signature.getSignatureByDES(params));
					HTTPUtil httpUtil = new HTTPUtil(CheckWorkAttendanceActivity.this);
			        String value = httpUtil.sendPOSTRequestAutoSession(path, params, "utf-8");
			        try {
						Log.i("控制台", value);
			        	// The TypeToken keeps the generic list-of-arrays type, which a plain class
			        	// literal cannot express.
			        	data = gson.fromJson(value, new TypeToken<List<String[]>>(){}.getType());
			        	handler.sendEmptyMessage(4);
					} catch (Exception e) {
			        	e.printStackTrace();
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * Assumes every child of the tab bar is a TextView whose index equals its mode. For example,
	 * tapping the tab described "2" while on mode 0 gives child 2 a blue background with white
	 * text and the others the reverse, then reloads.
	 */
	public void tabEffect(View view){
		int last = model;
		LinearLayout tabBar = (LinearLayout) view.getParent();//需要先获得父视图
		// A content description other than "0", "1" or "2" leaves the mode unchanged; the tabs are
		// still recolored but nothing is reloaded.
		if(view.getContentDescription().toString().equals("0")){
			model = 0;
		}else if(view.getContentDescription().toString().equals("1")){
			model = 1;
		}else if(view.getContentDescription().toString().equals("2")){
			model = 2;
		}
		for(int i = 0;i<tabBar.getChildCount();i++){
			if(i!=model){
				TextView temp = (TextView) tabBar.getChildAt(i);
				temp.setBackgroundColor(Color.parseColor("#ffffff"));
				temp.setTextColor(Color.parseColor("#13b7f6"));
			}else{
				TextView temp = (TextView) tabBar.getChildAt(i);
				temp.setBackgroundColor(Color.parseColor("#13b7f6"));
				temp.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		// Tapping the tab that is already selected sends no request.
		if(model!=last)getData();
	}
}
