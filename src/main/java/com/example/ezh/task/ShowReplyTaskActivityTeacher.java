/*
 * Shows one student's task submission to a teacher and lets them score and comment on it. The
 * mapping passed in the intent is drawn at once through handler message 0. initData then refetches
 * it by id on a pool thread and sends 0 again to redraw. Message 0 shows an editable review form
 * when no examiner is recorded and a read-only reply view otherwise. Confirming the dialog in next
 * posts the score and comment, and a "1" reply triggers message 1. Message 1 reloads the mapping,
 * so the screen redraws from the server's state.
 */
package com.example.ezh.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgUserTaskMapping;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowReplyTaskActivityTeacher extends MyActivity {
	private static final long serialVersionUID = 1L;
	private LinearLayout show_reply_task_teacher_submitlayout,show_reply_task_teacher_replylayout;
	private EditText show_reply_task_teacher_submitlayout_examinescore,show_reply_task_teacher_submitlayout_examinecomment;
	private CgUserTaskMapping userTaskMapping;
	private Button show_reply_task_teacher_button;
	private TextView show_reply_task_teacher_tab;
	private TextView show_reply_task_teacher_submitlayout_examineComment_length,title;
	/**
	 * Filled once in initView and passed to bindViewByTag on every redraw.
	 */
	private ArrayList<View> views;
	private MySimpleAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_show_reply_task_teacher);
		// Must not be null, because both message 0 and initData dereference it.
		userTaskMapping = (CgUserTaskMapping)this.getIntent().getSerializableExtra("userTaskMapping");
		this.initHandler();
		this.initView();
		// Draws from the intent data before the network round trip. This relies on initView having
		// found every view first; otherwise the setText calls throw and the catch only prints.
		handler.sendEmptyMessage(0);
		this.initData();
	}
	private Handler handler;
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -1:
					Toast.makeText(ShowReplyTaskActivityTeacher.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					try {
						// A null examiner id marks the submission as not yet reviewed: the submit
						// form is shown and the button is active.
						if(userTaskMapping.getExamineUserId()==null){
							title.setText("查看学生作业");
							show_reply_task_teacher_tab.setText("待回复");
							show_reply_task_teacher_tab.setTextColor(Color.parseColor("#45b5fd"));
							
							show_reply_task_teacher_button.setText("回复作业");
							show_reply_task_teacher_button.setClickable(true);
							show_reply_task_teacher_button.setTextColor(Color.parseColor("#ffffff"));
							show_reply_task_teacher_button.setBackgroundColor(Color.parseColor("#45b5fd"));
							show_reply_task_teacher_button.setEnabled(true);
							show_reply_task_teacher_button.setClickable(true);

							show_reply_task_teacher_replylayout.setVisibility(View.GONE);
							show_reply_task_teacher_submitlayout.setVisibility(View.VISIBLE);
						}else{
							title.setText("作业回复");
							show_reply_task_teacher_tab.setText("已回复");
							show_reply_task_teacher_tab.setTextColor(Color.parseColor("#d2d2d2"));
							
							show_reply_task_teacher_button.setText("查看学生作业");
							show_reply_task_teacher_button.setClickable(true);
							show_reply_task_teacher_button.setTextColor(Color.parseColor("#666666"));
							// In the reviewed state the button is disabled and unclickable, so the
							// screen is read-only.
							show_reply_task_teacher_button.setEnabled(false);
							show_reply_task_teacher_button.setClickable(false);
							show_reply_task_teacher_button.setBackgroundColor(Color.parseColor("#d2d2d2"));
							
							show_reply_task_teacher_replylayout.setVisibility(View.VISIBLE);
							show_reply_task_teacher_submitlayout.setVisibility(View.GONE);
							((TextView)findViewById(R.id.show_reply_task_teacher_examineuser_name)).setText(userTaskMapping.getExamineUser().getName());
						}
						// Runs in both branches and fills the views collected in initView from the
						// current userTaskMapping.
						new SimpleAdapterUtil().bindViewByTag(ShowReplyTaskActivityTeacher.this, userTaskMapping, views,"data.");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Code 1 arrives after a successful review submission. Reloading ends in message
				// 0, which switches to the reply layout if the server now reports an examiner.
				case 1:
					initData();
					break;
				default:
					break;
				}
			}
		};
	}
	private void initView() {
		show_reply_task_teacher_submitlayout=(LinearLayout)this.findViewById(R.id.show_reply_task_teacher_submitlayout);
		show_reply_task_teacher_submitlayout_examinescore=(EditText)this.findViewById(R.id.show_reply_task_teacher_submitlayout_examinescore);
		show_reply_task_teacher_submitlayout_examinecomment=(EditText)this.findViewById(R.id.show_reply_task_teacher_submitlayout_examinecomment);
		// The watcher is registered before the counter TextView below is looked up. This works
		// because afterTextChanged fires only on later edits, after initView has finished.
		show_reply_task_teacher_submitlayout_examinecomment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String content = show_reply_task_teacher_submitlayout_examinecomment.getText().toString();
				// For example, a 12-character comment shows "12/250".
				show_reply_task_teacher_submitlayout_examineComment_length.setText(content.length() + "/250");
			}
		});
		show_reply_task_teacher_submitlayout_examineComment_length=(TextView)this.findViewById(R.id.show_reply_task_teacher_submitlayout_examineComment_length);
		title = (TextView)this.findViewById(R.id.title);
		show_reply_task_teacher_button = (Button)this.findViewById(R.id.show_reply_task_teacher_button);
		show_reply_task_teacher_tab = (TextView)this.findViewById(R.id.show_reply_task_teacher_tab);
		show_reply_task_teacher_replylayout = (LinearLayout)this.findViewById(R.id.show_reply_task_teacher_replylayout);
		views = new ArrayList<View>();
		views.add(findViewById(R.id.show_reply_task_image_0));
		views.add(findViewById(R.id.show_reply_task_image_1));
		views.add(findViewById(R.id.show_reply_task_image_2));
		views.add(findViewById(R.id.show_reply_task_image_3));
		views.add(findViewById(R.id.show_reply_task_teacher_addtime));
		views.add(findViewById(R.id.show_reply_task_teacher_content));
		views.add(findViewById(R.id.show_reply_task_teacher_examinecomment));
		views.add(findViewById(R.id.show_reply_task_teacher_examinescore));
		views.add(findViewById(R.id.show_reply_task_teacher_examinetime));
		views.add(findViewById(R.id.show_reply_task_teacher_logo));
		views.add(findViewById(R.id.show_reply_task_teacher_task_name));
	}
	
	private void initData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					HashMap<String, Object>params=new  HashMap<String, Object>();
					params.put("account", ShowReplyTaskActivityTeacher.this.myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(ShowReplyTaskActivityTeacher.this.myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					// The server looks the mapping up by id, and the parsed response replaces the
					// whole object.
					params.put("userTaskMapping", userTaskMapping.getId());
					params.put("sign", Signature.getSignatureByDES(params));
					String	responseJson=new HTTPUtil(ShowReplyTaskActivityTeacher.this).sendPOSTRequestAutoSession(URLUtil.getDomainname()+"/task/getUserTaskMappingById.app", params, "utf-8");
					// Assigned on the worker thread and read on the main thread when message 0 is
					// handled. If parsing throws, no message is sent and the screen keeps the
					// intent data.
					userTaskMapping=gson.fromJson(responseJson, CgUserTaskMapping.class);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		));
	}

	/**
	 * The examine request starts only after the positive button is pressed; the negative button
	 * just closes the dialog.
	 */
	public void next(View view){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("确认提交吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ThreadExecutorUtil.getPool().execute(new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							String path=URLUtil.getDomainName() + "/task/examineTaskReply.app";
							HashMap<String, Object>params=new  HashMap<String, Object>();
							params.put("account", ShowReplyTaskActivityTeacher.this.myApplication.getUser("cg_user").getAccount());
							params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(ShowReplyTaskActivityTeacher.this.myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
							params.put("userTaskid", userTaskMapping.getId());
							// Score and comment are sent as the raw form text, read on the worker
							// thread at submit time.
							params.put("examineScore", show_reply_task_teacher_submitlayout_examinescore.getText().toString());
							params.put("examineComment", show_reply_task_teacher_submitlayout_examinecomment.getText().toString());
							// Signed after every other entry is in the map.
							params.put("sign", Signature.getSignatureByDES(params));
							String	responseStr=new HTTPUtil(ShowReplyTaskActivityTeacher.this).sendPOSTRequestAutoSession(path, params, "utf-8");
							// Any reply other than "1" is shown as a toast via code -1; request
							// exceptions are only printed.
							if(responseStr.equals("1")){
								handler.sendEmptyMessage(1);
							}else{
								Message message = new Message();
								message.what=-1;
								message.getData().putString("value", responseStr);
								handler.sendMessage(message);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				));
			}
		}).setNegativeButton("返回",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}}).show();
	}
}
