/*
 * Lets the user edit one existing weekly course slot and save it to the server. The slot comes in
 * through the launching intent and fills the form: weekday checkboxes, start and end time labels,
 * name and info fields. Each weekday checkbox keeps a sorted set of day numbers in step with its
 * state. Time choices and server replies reach the views through one handler. On save, a
 * background task posts the form and, when the reply is "1", the handler fires a second post for
 * the same id, sets result 1 and closes the screen.
 */
package com.example.ezh.curriculum;

import com.example.ezh.Utils.URLUtil;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgGroupCurriculumMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class ModifyCurriculumActivity extends MyActivity {
	private static final long serialVersionUID = 1L;
	private CheckBox modify_curriculum_week_1;
	private CheckBox modify_curriculum_week_2;
	private CheckBox modify_curriculum_week_3;
	private CheckBox modify_curriculum_week_4;
	private CheckBox modify_curriculum_week_5;
	private CheckBox modify_curriculum_week_6;
	private CheckBox modify_curriculum_week_7;
	private TextView modify_curriculum_startHour;
	private TextView modify_curriculum_endHour;
	private EditText modify_curriculum_curriculumName;
	private EditText modify_curriculum_curriculumInfo;
	private Handler handler;
	
	private CgGroupCurriculumMapping groupCurriculumMapping;
	/**
	 * Day numbers 1 to 7 of the checked boxes; the TreeSet keeps them ascending and without
	 * duplicates, so they join into a sorted list on save.
	 */
	private TreeSet<Integer>weekTreeSet=new TreeSet<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_modify_curriculum);
		try {
			groupCurriculumMapping=(CgGroupCurriculumMapping) getIntent().getSerializableExtra("groupCurriculumMapping");
			// A missing extra and a failed cast both land in the catch, which sets result 1 and
			// finishes; the return skips handler and view setup for a slot that is not there.
			if(groupCurriculumMapping==null){
				throw new Exception();
			}
		} catch (Exception e) {
			setResult(1);
			finish();
			return;
		}
		inithandler();
		initView();
	}
	private void inithandler() {
		// Runs on the thread that created it, so background tasks send it messages to touch views
		// or close the screen.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent only after the modify request answers "1": it posts the slot id to a second
				// endpoint in the background, then sets result 1 and finishes at once without
				// waiting for that post.
				case 1:
					ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								HashMap<String, Object>map=new HashMap<String, Object>();
								map.put("account", myApplication.getUser("cg_user").getAccount());
								// The stored password is decrypted with one key and encrypted
								// again with another before it is sent.
								map.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
								map.put("id", groupCurriculumMapping.getId());
								// The signature is computed over the entries already in the map,
								// so it must be the last entry added.
								map.put("sign",Signature.getSignatureByDES(map));
								new HTTPUtil(ModifyCurriculumActivity.this).sendPOSTRequestAutoSession(URLUtil.getPushName() + "/push/groupCurriculumMapping.app", map,"utf-8");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}));
					setResult(1);
					finish();
					break;
				// Shows the server's reply text when the modify request returns anything other
				// than "1".
				case -1:
					Toast.makeText(ModifyCurriculumActivity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
					break;
				// Cases 111 and 112 both write the formatted time into the TextView carried in
				// msg.obj.
				case 111:
					TextView tv1=(TextView) msg.obj;
					tv1.setText(msg.getData().getString("value"));
					break;
				case 112:
					TextView tv2=(TextView) msg.obj;
					tv2.setText(msg.getData().getString("value"));
					break;
				default:
					break;
				}
			};
		};
	}
	/**
	 * Finds and wires the views, fills them from the slot, then ticks the saved weekdays.
	 */
	private void initView() {
		modify_curriculum_week_1=(CheckBox) findViewById(R.id.modify_curriculum_week_1);
		// Listeners are attached before the saved weekdays are ticked further down, so that
		// pre-checking also fills weekTreeSet; with the opposite order the set would stay empty
		// until the user touched a box.
		modify_curriculum_week_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// Each box adds its own day number when checked and removes it when cleared;
					// clearing a day not in the set leaves it unchanged.
					if(isChecked==true){
						weekTreeSet.add(1);
					}else {
						weekTreeSet.remove(1);
					}
				} catch (Exception e) {}
			}
		});
		modify_curriculum_week_2=(CheckBox) findViewById(R.id.modify_curriculum_week_2);
		modify_curriculum_week_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(isChecked==true){
						weekTreeSet.add(2);
					}else {
						weekTreeSet.remove(2);
					}
				} catch (Exception e) {}
			}
		});
		modify_curriculum_week_3=(CheckBox) findViewById(R.id.modify_curriculum_week_3);
		modify_curriculum_week_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(isChecked==true){
						weekTreeSet.add(3);
					}else {
						weekTreeSet.remove(3);
					}
				} catch (Exception e) {}
			}
		});
		modify_curriculum_week_4=(CheckBox) findViewById(R.id.modify_curriculum_week_4);
		modify_curriculum_week_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(isChecked==true){
						weekTreeSet.add(4);
					}else {
						weekTreeSet.remove(4);
					}
				} catch (Exception e) {}
			}
		});
		modify_curriculum_week_5=(CheckBox) findViewById(R.id.modify_curriculum_week_5);
		modify_curriculum_week_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(isChecked==true){
						weekTreeSet.add(5);
					}else {
						weekTreeSet.remove(5);
					}
				} catch (Exception e) {}
			}
		});
		modify_curriculum_week_6=(CheckBox) findViewById(R.id.modify_curriculum_week_6);
		modify_curriculum_week_6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(isChecked==true){
						weekTreeSet.add(6);
					}else {
						weekTreeSet.remove(6);
					}
				} catch (Exception e) {}
			}
		});
		modify_curriculum_week_7=(CheckBox) findViewById(R.id.modify_curriculum_week_7);
		modify_curriculum_week_7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(isChecked==true){
						weekTreeSet.add(7);
					}else {
						weekTreeSet.remove(7);
					}
				} catch (Exception e) {}
			}
		});
		modify_curriculum_startHour=(TextView) findViewById(R.id.modify_curriculum_startHour);
		modify_curriculum_endHour=(TextView) findViewById(R.id.modify_curriculum_endHour);
		modify_curriculum_curriculumName=(EditText) findViewById(R.id.modify_curriculum_curriculumName);
		modify_curriculum_curriculumInfo=(EditText) findViewById(R.id.modify_curriculum_curriculumInfo);

		// Only these four views are handed to the binder, together with the "data." prefix; the
		// weekday boxes are ticked separately below.
		ArrayList<View>views=new ArrayList<View>();
		views.add(modify_curriculum_curriculumName);
		views.add(modify_curriculum_curriculumInfo);
		views.add(modify_curriculum_startHour);
		views.add(modify_curriculum_endHour);
		try {
			new SimpleAdapterUtil().bindViewByTag(this, groupCurriculumMapping, views, "data.");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "0" or "7" (as saved below) stands for Sunday and is shown on the seventh checkbox
		String[] weekArray=groupCurriculumMapping.getWeekArrays().split(",");
		// Values outside "0" to "7" tick no box, and a repeated value just ticks the same box
		// again.
		for(String weekStr:weekArray){
			if(weekStr.equals("0")||weekStr.equals("7")){
				modify_curriculum_week_7.setChecked(true);
			}else if(weekStr.equals("1")){
				modify_curriculum_week_1.setChecked(true);
			}else if(weekStr.equals("2")){
				modify_curriculum_week_2.setChecked(true);
			}else if(weekStr.equals("3")){
				modify_curriculum_week_3.setChecked(true);
			}else if(weekStr.equals("4")){
				modify_curriculum_week_4.setChecked(true);
			}else if(weekStr.equals("5")){
				modify_curriculum_week_5.setChecked(true);
			}else if(weekStr.equals("6")){
				modify_curriculum_week_6.setChecked(true);
			}
		}
	}
	/**
	 * Opens a 24-hour picker that starts at 8:00 and writes the chosen time into the tapped view.
	 */
	public void selectStartTime(View view){
		final TextView tv=(TextView) view;
		new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
				// Only the minute is padded to two digits: 9 h 5 min gives "9:05", while 14 h 30
				// min gives "14:30"; the hour is never padded.
				String time=(new StringBuilder().append(hourOfDay).append(":").append((new StringBuilder().append(minute)).length()<2?
						("0"+minute):(minute))).toString();
				Message message=new Message();
				message.what=111;
				message.obj=tv;
				message.getData().putString("value", time);
				// The time goes through the handler as message 111 rather than being set here
				// directly.
				handler.sendMessage(message);
			}
		},8,0,true).show();
	}
	/**
	 * Same as selectStartTime but starting at 18:00 and sending message 112.
	 */
	public void selectEndTime(View view){
		final TextView tv=(TextView) view;
		new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
				String time=(new StringBuilder().append(hourOfDay).append(":").append((new StringBuilder().append(minute)).length()<2?
						("0"+minute):(minute))).toString();
				Message message=new Message();
				message.what=112;
				message.obj=tv;
				message.getData().putString("value", time);
				handler.sendMessage(message);
			}
		},18,0,true).show();
	}
	/**
	 * Checks weekdays, start time, end time and name in that order and shows a toast for the first
	 * one that is missing; the info field may stay empty. When all are present the request runs on
	 * the shared pool.
	 */
	public void next(View view){
		if(groupCurriculumMapping!=null){
			if(weekTreeSet!=null&&weekTreeSet.size()>=1){
				if(modify_curriculum_startHour.getText()!=null&&modify_curriculum_startHour.getText().toString().length()>=1){
					if(modify_curriculum_endHour.getText()!=null&&modify_curriculum_endHour.getText().toString().length()>=1){
						if(modify_curriculum_curriculumName.getText()!=null&&modify_curriculum_curriculumName.getText().toString().length()>=1){
							ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										HashMap<String, Object>map=new HashMap<String, Object>();
										map.put("account", myApplication.getUser("cg_user").getAccount());
										map.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
										StringBuffer weekArrays=new StringBuffer();
										for(Integer week:weekTreeSet){
											weekArrays.append(week+",");
										}
										// Drops the trailing comma: for days {1, 3, 7} the loop
										// builds "1,3,7," and this leaves "1,3,7". Sunday is
										// always sent as 7.
										weekArrays.deleteCharAt(weekArrays.length()-1);
										map.put("id", groupCurriculumMapping.getId());
										map.put("weekArrays", weekArrays.toString());
										// Start and end are sent as the label text, in the "H:MM"
										// form built by the pickers, or as bound from the slot if
										// not changed.
										map.put("startHour", modify_curriculum_startHour.getText().toString());
										map.put("endHour", modify_curriculum_endHour.getText().toString());
										map.put("curriculum.curriculumName", modify_curriculum_curriculumName.getText().toString());
										map.put("curriculum.curriculumInfo", modify_curriculum_curriculumInfo.getText().toString());
										map.put("sign",Signature.getSignatureByDES(map));
										String str=new HTTPUtil(ModifyCurriculumActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/curriculum/modifyGroupCurriculumMapping.app", map,"utf-8");
										// Only the exact reply "1" counts as success; any other
										// text becomes a toast, while an exception, such as a
										// failed request, is only printed and gives the user no
										// message.
										if(str.equals("1")){
											handler.sendEmptyMessage(1);
										}else {
											Message message=new Message();
											message.getData().putString("value", str);
											message.what=-1;
											handler.sendMessage(message);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}));
						}else {
							// Shown when the name field is empty.
							Toast.makeText(this, "请输入课程名字！", Toast.LENGTH_SHORT).show();
						}
					}else {
						// Shown when the end time label is empty.
						Toast.makeText(this, "请选择下课时间！", Toast.LENGTH_SHORT).show();
					}
				}else {
					// Shown when the start time label is empty.
					Toast.makeText(this, "请选择上课时间！", Toast.LENGTH_SHORT).show();
				}
			}else {
				// Shown when no weekday box is checked.
				Toast.makeText(this, "请选择每周上课时间！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
