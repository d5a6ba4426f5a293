/*
 * Shows the CgBeOutOnDuty records for the roll call passed in the intent, with a count label and a
 * list. A pool task posts account, password, roll call id and a signature, parses the JSON reply
 * into data and signals the handler with message 4. The handler, running on the main thread, sets
 * the label and binds the list. A tap on a row opens ShowAttendanceActivity with that row's record
 * id.
 */
package com.example.ezh.attendance.studentslist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.attendance.ShowAttendanceActivity;
import com.example.ezh.entity.CgBeOutOnDuty;
import com.example.ezh.entity.CgRollCall;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class BeOutOnDutyStudentActivity extends MyActivity {

	private static Handler handler;
	
	private CgRollCall rollCall;
	private TextView submit_student_name;
	private ListView listView;
	
	/**
	 * Built once when the class is initialized, so the domain is read at that moment and not on
	 * each request.
	 */
	private static final String PATH = URLUtil.getDomainname()+"/attendance/getBeOutOnDutyByCollCall.app";
	private List<CgBeOutOnDuty> data;
	private MySimpleAdapter adapter;
	
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_be_out_on_duty_student);
		
		// If the extra is missing this stays null, and the getId call in the worker throws inside
		// its try, so nothing is shown.
		this.rollCall = (CgRollCall) getIntent().getSerializableExtra("rollCall");
		
		this.submit_student_name = (TextView) findViewById(R.id.submit_student_name);
		this.listView = (ListView) findViewById(R.id.listview);
		
		initHandler();
		initData();
	}

	private void initHandler() {
		// Created in onCreate on the main thread, so handleMessage runs there and may update
		// views.
		handler = new Handler() {
			@SuppressWarnings("rawtypes")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					try {
						// A null data list throws here; the catch prints the trace and the list
						// stays empty.
						submit_student_name.setText(data.size()+"人");
						adapter = new SimpleAdapterUtil().bind(BeOutOnDutyStudentActivity.this, data, listView, R.layout.item_attendance_teacher_user
								, new int[]{R.id.attendance_student_user_id,R.id.attendance_student_user_logo,R.id.attendance_student_user_name,R.id.attendance_student_user_time}
								, new String[]{"id","user.headImageUrlLOGO","user.name","addtime"});
						listView.setAdapter(adapter);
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

	private void initData() {
		// The Thread object serves only as a Runnable; the pool calls its run method on one of its
		// own threads.
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,Object> map = new HashMap<>();
					map.put("account", myApplication.getUser("cg_user").getAccount());
					// stored password is decrypted with the local key and re-encrypted for the request
					map.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					map.put("id", rollCall.getId());
					map.put("sign", Signature.getSignatureByDES(map));
					String result = new HTTPUtil(BeOutOnDutyStudentActivity.this).sendPOSTRequestAutoSession(PATH, map, "utf-8");
					// data is assigned before the message is sent, so the handler reads the parsed
					// list; any exception above skips the message and the screen stays empty.
					data = gson.fromJson(result, new TypeToken<List<CgBeOutOnDuty>>(){}.getType());
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	public void gotoShowInfo(View v){
		TextView rollcallId = (TextView) v.findViewById(R.id.attendance_student_user_id);
		startActivity(new Intent(this,ShowAttendanceActivity.class).putExtra("id", rollcallId.getText().toString()));
	}
}
