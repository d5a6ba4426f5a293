/*
 * Shows one course's details, passed in by MyCurriculumActivity, together with the current user's
 * note for that course on the given date, and lets the user save an edited note. onCreate reads
 * the mapping and date extras first, because initView needs the mapping to bind the details.
 * getData then fetches the note on a pool thread and posts message 4 to show it. next posts the
 * edited text, and a reply of '1' posts message 1, which sets result 1 and finishes so the caller
 * reloads. The course's teacher also sees a link to ModifyCurriculumActivity.
 */
package com.example.ezh.curriculum;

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
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgGroupCurriculumMapping;
import com.example.ezh.entity.CgUserCurriculumMapping;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查看课程界面
 */
public class ShowCurriculumActivity extends MyActivity {
	private static final long serialVersionUID = 1L;
	// 需要展示查看的数据
	private CgGroupCurriculumMapping groupCurriculumMapping;
	// 课程标题、教师用户、课程开始时间、课程结束时间、课程简介
	private ArrayList<View> views;
	// 用户课程笔记数据实体
	private CgUserCurriculumMapping userCurriculumMapping;
	private Handler handler;
	private TextView gotomodify;
	/**
	 * Holds the note text; message 4 fills it, and next reads it on the pool thread.
	 */
	private EditText my_curriculum_context;
	/**
	 * Shows the current length against 250 after every edit.
	 */
	private TextView my_curriculum_context_length;
	// 课程笔记的日期
	private String date;

	/**
	 * Message -1 toasts the 'value' string, 1 reports success to the caller and closes the screen,
	 * and 4 copies the fetched note into the editor.
	 */
	private void inithandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					Toast.makeText(ShowCurriculumActivity.this,
							msg.getData().getString("value"),
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					setResult(1);
					finish();
					break;
				case 4:
					// userCurriculumMapping is assigned on the pool thread just before this
					// message is posted.
					my_curriculum_context.setText(userCurriculumMapping
							.getContent());
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setSelfThis(this);
		setContentView(R.layout.activity_show_curriculum);
		groupCurriculumMapping = (CgGroupCurriculumMapping) getIntent()
				.getSerializableExtra("groupCurriculumMapping");
		// The row's header date, used as addDate both to load and to save the note.
		date = getIntent().getStringExtra("date");
		inithandler();
		initView();
		getData();
	}

	private void getData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/curriculum/getCurriculumNote.app";
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user")
							.getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil
							.decryptRandom(myApplication.getUser("cg_user")
									.getPassword(), "00001111"), "321cvcxa"));
					// The note is keyed by date and course id, both taken from the launching
					// intent.
					params.put("addDate", date);
					params.put("curriculumId", groupCurriculumMapping.getCurriculumId());
					// Signed over all the other params, so it is added last.
					params.put("sign", Signature.getSignatureByDES(params));
					HTTPUtil httpUtil = new HTTPUtil(ShowCurriculumActivity.this);
					String value = httpUtil.sendPOSTRequestAutoSession(path,
							params, "utf-8");
					try {
						// A reply that Gson cannot parse is shown as a toast with the raw text
						// instead.
						userCurriculumMapping = gson.fromJson(value,
								CgUserCurriculumMapping.class);

						// 通知界面的更新
						handler.sendEmptyMessage(4);
					} catch (Exception e) {
						// 数据转换异常
						Message message = new Message();
						message.what = -1;
						message.getData().putString("value", value);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// Request failures are only logged, and the editor stays as it was.
					e.printStackTrace();
				}
			}
		}));
	}

	private void initView() {
		this.gotomodify = (TextView) this.findViewById(R.id.gotomodify);
		// The modify link is shown only when the signed-in user's id equals the course's teacher
		// user id.
		this.gotomodify.setVisibility((this.myApplication.getUser("cg_user")
				.getId().equals(this.groupCurriculumMapping.getCurriculum().getTeacherUserId()) ? View.VISIBLE
				: View.GONE));
		views = new ArrayList<View>();
		views.add(this.findViewById(R.id.show_curriculum_curriculumName));
		views.add(this.findViewById(R.id.show_curriculum_teacherUser));
		views.add(this.findViewById(R.id.show_curriculum_startHour));
		views.add(this.findViewById(R.id.show_curriculum_endHour));
		views.add(this.findViewById(R.id.show_curriculum_curriculumInfo));
		try {
			SimpleAdapterUtil simpleAdapterUtil = new SimpleAdapterUtil();
			// Binds the mapping's values into the five views using the 'data.' prefix; a binding
			// failure is logged and the rest of the screen still sets up.
			simpleAdapterUtil.bindViewByTag(this, this.groupCurriculumMapping,
					views, "data.");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.my_curriculum_context = (EditText) this
				.findViewById(R.id.my_curriculum_context);
		this.my_curriculum_context_length = (TextView) this
				.findViewById(R.id.my_curriculum_context_length);
		my_curriculum_context.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recounts from the whole text each time, so a 12-character note shows '12/250'.
				String string = my_curriculum_context.getText().toString();
				my_curriculum_context_length.setText(string.length() + "/" + 250);
			}
		});
	}

	/**
	 * Sends the editor's current text as the note for this course and date; the text is read on
	 * the pool thread when the task runs.
	 */
	public void next(View view) {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/curriculum/curriculumNote.app";
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user")
							.getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil
							.decryptRandom(myApplication.getUser("cg_user")
									.getPassword(), "00001111"), "321cvcxa"));
					params.put("addDate", date);
					params.put("curriculumId", groupCurriculumMapping.getCurriculumId());
					params.put("content", my_curriculum_context.getText()
							.toString());
					params.put("sign", Signature.getSignatureByDES(params));
					HTTPUtil httpUtil = new HTTPUtil(ShowCurriculumActivity.this);
					String value = httpUtil.sendPOSTRequestAutoSession(path,
							params, "utf-8");
					// Only the exact reply '1' counts as success; anything else is toasted
					// verbatim.
					if (value.equals("1")) {
						handler.sendEmptyMessage(1);
					} else {
						Message message = new Message();
						message.what = -1;
						message.getData().putString("value", value);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));

	}

	/**
	 * A return from the modify screen under request 1, whatever its result code, passes result 1
	 * up and closes, so MyCurriculumActivity reloads as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			setResult(1);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the same mapping on under request code 1.
	 */
	public void gotoModify(View view) {
		startActivityForResult(new Intent(ShowCurriculumActivity.this,
				ModifyCurriculumActivity.class).putExtra(
				"groupCurriculumMapping", groupCurriculumMapping), 1);
	}

}
