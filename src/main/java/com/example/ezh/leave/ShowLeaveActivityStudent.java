/*
 * Shows one leave request to the student who filed it, with the teacher's review controls hidden.
 * onCreate takes the CgLeave from the "Leave" extra, collects the detail views, then posts the
 * leave's id, status and remark to the examine endpoint on a pool thread. The reply is not read.
 * If the post does not throw, the worker sends message 0 and the handler binds the leave into the
 * collected views on the main thread. initHandler must run before initData, because the worker
 * posts to handler.
 */
package com.example.ezh.leave;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.example.ezh.entity.CgLeave;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowLeaveActivityStudent extends MyActivity {
	private ArrayList<View> views;
	private Handler handler;
	private EditText edittext;
	private CgLeave leave;
	private MySimpleAdapter adapter;
	private TextView teacher_Leave_count1;
	private TextView teacher_Leave_count2;
	private TextView leave_type;
	/**
	 * Read from the "cg_user" account in onCreate.
	 */
	private int type; //用户属性


	private String status;


	private int Status;
	private String[] strs;

	private static final long serialVersionUID = 1L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_showleave_teacher);
		// With no "Leave" extra, leave is null; the worker then throws on leave.getId(), the catch
		// prints it, and the views are never bound.
		leave = (CgLeave) this.getIntent().getSerializableExtra("Leave");
		type = myApplication.getUser("cg_user").getType();
		initView();
		initHandler();
		initData();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						// Runs on the main thread, so the views may be changed here; a binding
						// failure is printed and leaves the layout's own text in place.
						new SimpleAdapterUtil().bindViewByTag(
								ShowLeaveActivityStudent.this, leave,
								views, "data.");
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

	private void initView() {
		// The order here is the order handed to the binder on message 0; the layout is the one the
		// teacher screen uses.
		views = new ArrayList<View>();
		views.add(findViewById(R.id.student_leave_tname));// 姓名
		views.add(findViewById(R.id.student_leave_id));// 学号
		views.add(findViewById(R.id.student_leave_addtime));// 申请时间
		views.add(findViewById(R.id.student_leave_pz));// 审核情况
		views.add(findViewById(R.id.leave_type));// 请假类型
		views.add(findViewById(R.id.leave_start_time));// 开始时间
		views.add(findViewById(R.id.leave_end_time));// 结束时间
		views.add(findViewById(R.id.leave_reason));// 请假原因
		views.add(findViewById(R.id.tv_leave_reason));// 请假原因

		leave_type = (TextView) findViewById(R.id.leave_type);
		leave_type.setText(leave_type.getText().toString());

		edittext = (EditText) findViewById(R.id.leave_beizhu);// 老师备注
		Button refuse = (Button) findViewById(R.id.student_leave_refuse);
		Button agreement = (Button) findViewById(R.id.student_leave_agreement);
		RelativeLayout rl_beizhu=(RelativeLayout) findViewById(R.id.rl_beizhu);//备注栏
		LinearLayout ll_leave_reason=(LinearLayout) findViewById(R.id.ll_leave_reason);//拒绝理由栏

		// A student cannot review, so only the reason row stays visible; the refuse, approve and
		// remark controls are removed from layout.
		ll_leave_reason.setVisibility(View.VISIBLE);
		refuse.setVisibility(View.GONE);
		agreement.setVisibility(View.GONE);
		rl_beizhu.setVisibility(View.GONE);
	}

	private void initData() {
		// The network call runs on the shared pool because Android forbids network access on the
		// main thread.
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					/*-------------------------------------请假考勤显示以及呈递----------------------------------*/
					// 参数获取
					HashMap<String, Object> params = new HashMap<>();
					params.put("account",
							myApplication.getUser("cg_user").getAccount());
					// The stored password is decrypted with one key and re-encrypted with another
					// before it is sent.
					params.put("password",
							DesUtil.encryptRandom(
									DesUtil.decryptRandom(myApplication
											.getUser("cg_user").getPassword(),
											"00001111"), "321cvcxa"));
					params.put("id",leave.getId());
					// Status and remark are sent back as they were received, not changed by this
					// screen.
					params.put("status",leave.getStatus());
					params.put("remark",leave.getRemark());
					// 生成签名
					params.put("sign", Signature.getSignatureByDES(params));
					// 提交请求
					new HTTPUtil(
							ShowLeaveActivityStudent.this)
							.sendPOSTRequestAutoSession(URLUtil.getDomainname()
									+ "/leave/examineLeave.app", params,
									"utf-8");
					// Reached only when the post returned without throwing; on any exception no
					// message is sent.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
}
