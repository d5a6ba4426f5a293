package com.example.ezh.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapterVariableTemplate;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgTask;
import com.example.ezh.entity.CgUserTaskMapping;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已提交作业的学生：每份提交一行，已批阅和待批阅分别显示
 */
public class SubmitStudentActivity extends MyActivity {
	private CgTask task;
	private ListView listView;
	private List<CgUserTaskMapping> userTaskMappings;
	private MySimpleAdapterVariableTemplate adapter;
	private static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_submit_student);
		task = (CgTask) getIntent().getSerializableExtra("task");
		((TextView) findViewById(R.id.submit_student_name)).setText(getIntent().getStringExtra("count") + "人");
		listView = (ListView) findViewById(R.id.listview);
		initHandler();
	}

	/**
	 * 批阅后返回时重新加载
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					try {
						Map<Object, Integer> items = new HashMap<Object, Integer>();
						items.put(0, R.layout.item_task_submit_user);
						items.put(1, R.layout.item_task_submit_user_1);
						adapter = new SimpleAdapterUtil().getbindAdapter(SubmitStudentActivity.this, userTaskMappings, listView, R.layout.item_task_submit_user,
								new int[] { R.id.task_submit_id, R.id.task_submit_user_headImageUrlLOGO, R.id.task_submit_user_name, R.id.task_submit_time, R.id.task_submit_replyStatus },
								new String[] { "id", "user.headImageUrlLOGO", "user.name", "addtime", "replyStatus" }, "replyStatus", items);
						listView.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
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
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					params.put("taskid", task.getId());
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(SubmitStudentActivity.this).sendPOSTRequestAutoSession(
							URLUtil.getDomainName() + "/task/getSubmitStudent.app", params, "utf-8");
					userTaskMappings = gson.fromJson(response, new TypeToken<List<CgUserTaskMapping>>() {}.getType());
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/**
	 * 查看并批阅一份作业
	 */
	public void gotoShowReply(View view) {
		TextView id = (TextView) view.findViewById(R.id.task_submit_id);
		for (CgUserTaskMapping temp : userTaskMappings) {
			if (id.getText().toString().equals(temp.getId())) {
				startActivity(new Intent(this, ShowReplyTaskActivityTeacher.class).putExtra("userTaskMapping", temp));
				break;
			}
		}
	}
}
