/*
 * Lets the user publish a roll call for a curriculum and group, both prefilled from the server and
 * changeable through two selection screens. onCreate creates the handler and views, then
 * getCurriculum fetches the current curriculum and group mapping on a pool thread. The selection
 * screens hand back a curriculum or group through onActivityResult. next() posts the chosen ids,
 * the text and the stored location, then opens the new roll call and closes. Worker threads write
 * the curriculum, group and rollCall fields and then post a message code, so only the handler
 * touches views on the main thread.
 */
package com.example.ezh.attendance;

import com.example.ezh.Utils.URLUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgCurriculum;
import com.example.ezh.entity.CgGroup;
import com.example.ezh.entity.CgGroupCurriculumMapping;
import com.example.ezh.entity.CgRollCall;

import java.util.HashMap;

/**
 * 发布考勤
 */
public class AddAttendanceActivity extends MyActivity{
	private static final long serialVersionUID = 1L;
	private TextView add_rollcall_curriculum,add_rollcall_group,add_roll_call_context_length;
	private EditText add_roll_call_context;
	
	/**
	 * Written by the getCurriculum worker thread; read only for its curriculum and group.
	 */
	private CgGroupCurriculumMapping groupCurriculumMapping;
	private CgGroup group;
	private CgCurriculum curriculum;
	
	/**
	 * Assigned by next() on a worker thread just before message 1 is sent, so it is set when the
	 * handler reads its id.
	 */
	private CgRollCall rollCall;
	
	private android.os.Handler handler;
	/**
	 * Message codes: -1 shows the raw server reply as a toast, 1 opens the created roll call, 2
	 * refreshes the two labels after the startup fetch.
	 */
	private void inithandler(){
		handler = new android.os.Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					Toast.makeText(AddAttendanceActivity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					startActivity(new Intent(AddAttendanceActivity.this, ShowRollCallActivity.class).putExtra("id", rollCall.getId()));
					finish();
					break;
				case 2:
					// current curriculum and group loaded from the server
					bindData();
					break;
				}
			}
		};
	}
	
	/**
	 * A null curriculum or group leaves its label unchanged, so a reply that carries only one of
	 * them keeps the other label's previous text.
	 */
	private void bindData(){
		if(curriculum!=null){
			add_rollcall_curriculum.setText(curriculum.getCurriculumName());
		}
		if(group!=null){
			add_rollcall_group.setText(group.getName());
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both selection screens are started with request code 1, so the returned result code
		// tells them apart: 1 carries a curriculum, 2 a group, and any other code is ignored.
		switch (resultCode) {
			case 1:
				curriculum = (CgCurriculum) data.getSerializableExtra("curriculum");
				bindData();
				break;
			case 2:
				group = (CgGroup) data.getSerializableExtra("group");
				bindData();
				break;
		}
	}
	
	public void gotoSelectCurriculumAddttendance(View view){
		startActivityForResult(new Intent(this,SelectCurriculumAddttendanceActivity.class), 1);
	}
	public void gotoSelectGroupAddttendance(View view){
		startActivityForResult(new Intent(this,SelectGroupAddttendanceActivity.class), 1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_add_roll_call);
		// The handler must exist before getCurriculum's worker posts to it, and the views must
		// exist before bindData writes to them.
		inithandler();
		initView();
		getCurriculum();
	}
	private void getCurriculum(){
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/curriculum/getCurrentCurriculum.app";
					HashMap<String, Object> params = new HashMap<String,Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());//传递账号密码
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));//传递账号密码
					
					// The signature is computed from the map after account and password are in it,
					// so both are part of the signed input.
					params.put("sign", Signature.getSignatureByDES(params));
					
					HTTPUtil httpUtil = new HTTPUtil(AddAttendanceActivity.this);
			        String value = httpUtil.sendPOSTRequestAutoSession(path, params, "utf-8");
			        // A reply that fails to parse throws into the catch below and the labels keep
			        // their layout text; a null result sends no message.
			        groupCurriculumMapping =  gson.fromJson(value,CgGroupCurriculumMapping.class);
			        if(groupCurriculumMapping!=null){
			        	curriculum = groupCurriculumMapping.getCurriculum();
			        	group = groupCurriculumMapping.getGroup();
			        	handler.sendEmptyMessage(2);
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
	private void initView(){
		add_rollcall_curriculum = (TextView) findViewById(R.id.add_rollcall_curriculum);
		add_rollcall_group = (TextView) findViewById(R.id.add_rollcall_group);
				
		add_roll_call_context_length = (TextView) findViewById(R.id.add_roll_call_context_length);
		add_roll_call_context = (EditText) findViewById(R.id.add_roll_call_context);
		add_roll_call_context.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String content = add_roll_call_context.getText().toString();
				// Only displays the count, it does not trim the text; for example, 12 typed
				// characters show "12/250".
				add_roll_call_context_length.setText(content.length()+"/250");
			}
		});
	}
	
	public void next(View view){
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/attendance/addRollCall.app";
					HashMap<String, Object> params = new HashMap<String,Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
					// Group and curriculum come from the startup fetch or from a later selection,
					// whichever happened last.
					params.put("groupId", group.getId());
					params.put("curriculumId", curriculum.getId());
					params.put("rollCallContext", add_roll_call_context.getText().toString());
					// Coordinates are the latest location stored on the application object at the
					// time of the tap.
					params.put("latitude", myApplication.getMyLatLng().latitude);
					params.put("longitude", myApplication.getMyLatLng().longitude);
					params.put("sign", Signature.getSignatureByDES(params));
					HTTPUtil httpUtil = new HTTPUtil(AddAttendanceActivity.this);
			        String value = httpUtil.sendPOSTRequestAutoSession(path, params, "utf-8");
			        // Failures are split: a reply that cannot be parsed as a roll call is shown to
			        // the user as a toast, while request or parameter failures reach the outer
			        // catch and are only printed.
			        try {
			        	rollCall = gson.fromJson(value,CgRollCall.class);
			        	handler.sendEmptyMessage(1);
					} catch (Exception e) {
						Message message = new Message();
						message.what=-1;
						message.getData().putString("value", value);
						handler.sendMessage(message);
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
}
