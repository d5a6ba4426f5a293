/*
 * Shows the attendance outcome for one roll call, whose id arrives in the "id" intent extra.
 * onCreate creates the handler and finds the views before getData posts the id with the account
 * credentials from a worker thread. The response is parsed into either a sign record or an absence
 * record, depending on its type field. The worker then sends message 4, and the handler calls
 * initBindData on the UI thread to fill one shared set of views from whichever record is set.
 */
package com.example.ezh.attendance;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgAbsenceFromDuty;
import com.example.ezh.entity.CgBeOutOnDuty;
import com.google.gson.JsonObject;

import java.util.HashMap;

@SuppressWarnings("unchecked")
@SuppressLint("HandlerLeak")
public class ShowAttendanceActivity extends MyActivity{

	private Handler handler;
	/**
	 * Roll call id from the launching intent, sent as the id request parameter.
	 */
	private String id;
	
	/**
	 * getData assigns at most one of these two records per response, chosen by the type field; the
	 * other stays null.
	 */
	private CgBeOutOnDuty beOutOnDuty;
	private CgAbsenceFromDuty absenceFromDuty;
	
	private ImageView show_attendance_tag;
	private TextView show_attendance_text;
	
	private TextView show_attendance_curriculumname;
	private TextView show_attendance_teacher_name;
	private TextView show_attendance_starttime;
	private TextView show_attendance_endtime;
	private TextView show_attendance_username;
	private TextView show_attendance_signtime;
	private TextView show_attendance_address;
	
	private void initView() {
		show_attendance_tag=(ImageView) findViewById(R.id.show_attendance_tag);
		show_attendance_text=(TextView) findViewById(R.id.show_attendance_text);
		show_attendance_curriculumname=(TextView) findViewById(R.id.show_attendance_curriculumname);
		show_attendance_teacher_name=(TextView) findViewById(R.id.show_attendance_teacher_name);
		show_attendance_starttime=(TextView) findViewById(R.id.show_attendance_starttime);
		show_attendance_endtime=(TextView) findViewById(R.id.show_attendance_endtime);
		show_attendance_username=(TextView) findViewById(R.id.show_attendance_username);
		show_attendance_signtime=(TextView) findViewById(R.id.show_attendance_signtime);
		show_attendance_address=(TextView) findViewById(R.id.show_attendance_address);
	}

	/**
	 * Runs only on message 4. The absence branch hides the tag image and the sign branch shows it,
	 * and each writes the same eight text views from its own record.
	 */
	private void initBindData() {
		// A null anywhere along a getter chain, such as a record without a roll call, throws into
		// the empty catch and leaves the remaining views as they were.
		try {
			if (absenceFromDuty!=null) {
				show_attendance_tag.setVisibility(View.GONE);
				show_attendance_text.setText("未签到");
				
				show_attendance_curriculumname.setText(absenceFromDuty.getRollCall().getCurriculum().getCurriculumName());
				show_attendance_teacher_name.setText("@"+absenceFromDuty.getRollCall().getCurriculum().getTeacherUser().getName());
				// Start and end lines are a fixed label followed by the roll call's addtime and
				// endtime strings exactly as the server sent them.
				show_attendance_starttime.setText("点名时间："+absenceFromDuty.getRollCall().getAddtime());
				show_attendance_endtime.setText("结束时间："+absenceFromDuty.getRollCall().getEndtime());
				show_attendance_username.setText(absenceFromDuty.getUser().getName());
				show_attendance_signtime.setText(absenceFromDuty.getAddtime());
				show_attendance_address.setText(absenceFromDuty.getAddress());
			}
			// Checked separately rather than with else; if both records were set, the sign
			// record's values would overwrite the absence ones.
			if(beOutOnDuty!=null){
				show_attendance_tag.setVisibility(View.VISIBLE);
				show_attendance_text.setText("已签到");
				
				show_attendance_curriculumname.setText(beOutOnDuty.getRollCall().getCurriculum().getCurriculumName());
				show_attendance_teacher_name.setText("@"+beOutOnDuty.getRollCall().getCurriculum().getTeacherUser().getName());
				show_attendance_starttime.setText("点名时间："+beOutOnDuty.getRollCall().getAddtime());
				show_attendance_endtime.setText("结束时间："+beOutOnDuty.getRollCall().getEndtime());
				show_attendance_username.setText(beOutOnDuty.getUser().getName());
				show_attendance_signtime.setText(beOutOnDuty.getAddtime());
				show_attendance_address.setText(beOutOnDuty.getAddress());
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initHandler(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only 4 is handled, so the screen stays at its layout defaults until getData's
				// worker finishes parsing.
				case 4:
					initBindData();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void getData(){
		ThreadExecutorUtil
		.getPool()
		.execute(
				new Thread(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						try {
							HashMap<String, Object> params=new HashMap<String, Object>();
							params.put("account", myApplication.getUser("cg_user").getAccount());
							// stored password is decrypted and re-encrypted with the request key
							params.put("password", 
									DesUtil.encryptRandom(
											DesUtil.decryptRandom(
													myApplication.getUser("cg_user").getPassword(),"00001111"
													),"321cvcxa"));
							params.put("id", id);
							params.put("sign", Signature.getSignatureByDES(params));
							String response=
									new HTTPUtil(ShowAttendanceActivity.this).sendPOSTRequestAutoSession(
							URLUtil.getDomainname()+"/attendance/getAttendanceByRollCallId.app",
							params, "utf-8");
							// the response is a sign record (type 1) or an absence record (type -1)
							boolean signed = gson.fromJson(response, JsonObject.class).get("type").getAsInt() == 1;
							try {
								// Parse failures are swallowed, leaving the record null so
								// initBindData skips its branch.
								if (signed) beOutOnDuty=gson.fromJson(response, CgBeOutOnDuty.class);
							} catch (Exception e) {
								
							}
							try {
								if (!signed) absenceFromDuty=gson.fromJson(response, CgAbsenceFromDuty.class);
							} catch (Exception e) {
								
							}
							// Sent even when both parses failed, in which case initBindData finds
							// no record and changes nothing.
							handler.sendEmptyMessage(4);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(ShowAttendanceActivity.this);
		setContentView(R.layout.activity_show_attendance);
		// The handler must exist before getData runs, because the worker thread posts message 4 to
		// it.
		initHandler();
		// Read before getData starts so the worker thread sees it; a missing extra gives null,
		// which then goes into params as is.
		id=getIntent().getStringExtra("id");
		initView();
		getData();
	}
	
	
}
