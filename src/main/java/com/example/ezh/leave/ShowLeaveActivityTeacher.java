/*
 * Lets a teacher read one leave request and approve or refuse it. onCreate takes the CgLeave from
 * the "Leave" extra and a status string from "Status", then binds the leave into the detail views
 * at once. Each button sets newStatus and calls submitReview, which posts the id, new status and
 * typed remark on a pool thread. A reply that parses as a CgLeave makes the handler set result 1
 * and finish; any other reply is shown as a toast. onResume uses status to lock the screen once a
 * leave is already decided.
 */
package com.example.ezh.leave;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.example.ezh.entity.CgLeave;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowLeaveActivityTeacher extends MyActivity {
	private ArrayList<View> views;
	private Handler handler;
	private EditText edittext;
	private Button refuse;
	private Button agreement;
	private CgLeave leave;
	private MySimpleAdapter adapter;
	private TextView teacher_Leave_count1;
	private TextView teacher_Leave_count2;
	private String newStatus;
	

	String status;

	private String[] strs;

	private static final long serialVersionUID = 1L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_showleave_teacher);
		leave = (CgLeave) this.getIntent().getSerializableExtra("Leave");
		// Callers must pass "Status": onResume calls equals on it, so a missing extra throws
		// there.
		status = (String) this.getIntent().getSerializableExtra("Status");

		initView();
		initHandler();
		try {
			// The leave arrives complete in the intent, so binding is done here without waiting
			// for a request.
			new SimpleAdapterUtil().bindViewByTag(ShowLeaveActivityTeacher.this, leave, views, "data.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Shows the raw server reply when it could not be parsed as a leave.
				case -1:
					Toast.makeText(ShowLeaveActivityTeacher.this, msg.getData().getString("value"), Toast.LENGTH_LONG).show();
					break;
				case 0:
					try {
						new SimpleAdapterUtil().bindViewByTag(ShowLeaveActivityTeacher.this, leave, views, "data.");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Result code 1 tells the caller that a review was stored; the screen then closes.
				case 1:
					setResult(1);
					finish();
					break;
				default:
					break;
				}
			}
		};
	}

	private void initView() {
		views = new ArrayList<View>();
		views.add(findViewById(R.id.student_leave_tname));// 姓名
		views.add(findViewById(R.id.student_leave_id));// 学号
		views.add(findViewById(R.id.student_leave_addtime));// 申请时间
		views.add(findViewById(R.id.student_leave_pz));// 审核情况
		views.add(findViewById(R.id.leave_type));// 请假类型
		views.add(findViewById(R.id.leave_start_time));// 开始时间
		views.add(findViewById(R.id.leave_end_time));// 结束时间
		views.add(findViewById(R.id.leave_reason));// 请假原因
		// The remark field is both filled from the leave and read back as the teacher's new
		// remark.
		views.add(findViewById(R.id.leave_beizhu));// 请假备注

		edittext = (EditText) findViewById(R.id.leave_beizhu);// 老师备注
		refuse = (Button) findViewById(R.id.student_leave_refuse);
		refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "-1" refuses and "1" approves; these are the two values onResume treats as
				// already decided.
				newStatus="-1";
				submitReview();
			}
		});
		agreement = (Button) findViewById(R.id.student_leave_agreement);
		agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newStatus="1";
				submitReview();
			}
		});
		
		
		
	}

	/**
	 * newStatus is set by the button listener just before this call, and the worker reads it
	 * together with the remark text.
	 */
	private void submitReview() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					/*-------------------------------------请假考勤显示以及呈递----------------------------------*/
					// 参数获取
					HashMap<String, Object> params = new HashMap<>();
					params.put("account",
							myApplication.getUser("cg_user").getAccount());
					params.put("password",
							DesUtil.encryptRandom(
									DesUtil.decryptRandom(myApplication
											.getUser("cg_user").getPassword(),
											"00001111"), "321cvcxa"));
					params.put("id",leave.getId());
					params.put("status",newStatus);
					// The remark text is taken at send time, so edits made after the tap are not
					// included.
					params.put("remark",edittext.getText().toString());
					// 生成签名
					params.put("sign", Signature.getSignatureByDES(params));
					// response数据获取
					String response = new HTTPUtil(ShowLeaveActivityTeacher.this)
							.sendPOSTRequestAutoSession(URLUtil
									.getDomainname() + "/leave/examineLeave.app",
									params, "utf-8");
					try {
						// A reply that is not valid JSON for CgLeave throws here and is routed to
						// the toast branch.
						leave=gson.fromJson(response, CgLeave.class);
						handler.sendEmptyMessage(1);
						
					} catch (Exception e) {
						// getData creates the bundle on first use; the "value" key is what case -1
						// reads.
						Message msg=new Message();
						msg.what=-1;
						msg.getData().putString("value", response);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// A failed request is only printed; no message is sent and the screen stays
					// open.
					e.printStackTrace();
				}
			}
		}));
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume. For "1" or "-1" the buttons are removed and the remark is locked;
		// any other status, such as "0", enables review.
		if (status.equals("1") || status.equals("-1")) {
			refuse.setVisibility(View.GONE);
			agreement.setVisibility(View.GONE);
			edittext.setFocusable(false);
			edittext.setEnabled(false);
		} else {
			refuse.setVisibility(View.VISIBLE);
			agreement.setVisibility(View.VISIBLE);
			edittext.setFocusable(true);
			edittext.setEnabled(true);
		}
		super.onResume();
	}
}
