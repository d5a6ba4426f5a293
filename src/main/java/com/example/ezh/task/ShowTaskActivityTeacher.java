/*
 * Shows one task to its teacher: the task fields from the "task" extra, plus two counts fetched
 * from the statistics endpoint. initData posts a signed request on the shared pool, stores the
 * decoded string array in counts, and sends message 0. On that message the main-thread handler
 * binds the task fields. When counts is present, it also shows counts[0] and counts[1] and makes
 * each count's parent view open SubmitStudentActivity or WaitSubmitStudentActivity, passing the
 * task and that count.
 */
package com.example.ezh.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.example.ezh.entity.CgTask;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowTaskActivityTeacher extends MyActivity {

	private static final long serialVersionUID = 1L;
	
	private CgTask task;
	private Handler handler;
	private ArrayList<View> views;
	private TextView teacher_show_task_count1;
	private TextView teacher_show_task_count2;
	private MySimpleAdapter adapter;
	private String[] counts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_show_task_teacher);
		
		this.task = (CgTask) this.getIntent().getSerializableExtra("task");
		initHandler();
		// initData runs before initView, but message 0 is handled on the main thread only after
		// onCreate returns, by then views and both count fields are assigned.
		initData();
		initView();
	}

	private void initHandler() {
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						// Task fields are bound here, not in initView, so nothing from task is
						// shown until the statistics request has answered.
						new SimpleAdapterUtil().bindViewByTag(ShowTaskActivityTeacher.this, task, views, "data.");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (counts == null) {// 没有统计结果时只显示作业
						break;
					}
					teacher_show_task_count1.setText(counts[0]);
					// The count's parent row, not the text view, takes the click, and setClickable
					// makes it respond.
					View view1 = (View) teacher_show_task_count1.getParent();
					view1.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							startActivity(new Intent(ShowTaskActivityTeacher.this, SubmitStudentActivity.class).putExtra("task", task).putExtra("count", counts[0]));
						}
					});
					view1.setClickable(true);
					teacher_show_task_count2.setText(counts[1]);
					View view2 = (View) teacher_show_task_count2.getParent();
					view2.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							startActivity(new Intent(ShowTaskActivityTeacher.this, WaitSubmitStudentActivity.class).putExtra("task", task).putExtra("count", counts[1]));
						}
					});
					view2.setClickable(true);
					break;
				}
			};
		};
	}

	private void initView() {
		// Collected here and filled from task when message 0 arrives.
		this.views = new ArrayList<View>();
		this.views.add(findViewById(R.id.teacher_show_task_name));
		this.views.add(findViewById(R.id.teacher_show_task_user_name));
		this.views.add(findViewById(R.id.teacher_show_task_addtime));
		this.views.add(findViewById(R.id.teacher_show_task_content));
		this.views.add(findViewById(R.id.teacher_show_task_endtime));
		this.teacher_show_task_count1 = (TextView) findViewById(R.id.teacher_show_task_count1);
		this.teacher_show_task_count2 = (TextView) findViewById(R.id.teacher_show_task_count2);
	}

	private void initData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
	        @Override
	        public void run() {
	            try {
	                HashMap<String, Object> params = new HashMap<String, Object>();
	                params.put("account", myApplication.getUser("cg_user").getAccount());
	                params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));//密码
	                params.put("taskid", task.getId());
	                
	                // Signed over account, password and taskid, so sign must be put last.
	                params.put("sign", Signature.getSignatureByDES(params));
	                
	                String responseStrings = new HTTPUtil(ShowTaskActivityTeacher.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/statistics/getTaskStatistics.app", params, "utf-8");
	                
	                // The whole response is decoded as a string array; if the request or decoding
	                // throws, no message is sent and the screen keeps its layout defaults, task
	                // fields included.
	                counts = gson.fromJson(responseStrings, String[].class);
	                handler.sendEmptyMessage(0);
	            
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }));
	}

}
