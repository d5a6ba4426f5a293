/*
 * Collects a student's registration details in a form, fetches supporting data from the server and
 * submits the form, and sends a code to the entered phone number. The network calls run as tasks
 * on ThreadExecutorUtil's pool: session ID, captcha image, school list, code request and final
 * submission. Each task reports back by posting an integer "what" code to the shared handler. The
 * handler runs on the main thread and updates the spinner, the code button and toasts. onCreate
 * must build the handler before starting any task that posts to it, and register reads the fields
 * that the spinner and radio listeners fill in.
 */
package com.example.ezh;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.Utils.CheckUtil;
import com.example.ezh.Utils.DateTimePickDialogUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.ImageUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgSchool;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//注册信息页面
public class RegistInfomationActivity extends MyActivity {

	// 列出相关的静态变量

	private static Handler handler;

	// 列出控件
	private EditText name;// 名字
	private RadioGroup sex;
	private RadioButton man;// 男
	private RadioButton women;// 女
	private TextView brithday;// 生日
	private EditText idcard; // 身份证号
	private EditText graduateshcool;// 毕业学校
	private EditText registinfo_schoolMajor;// 入学专业
	private EditText registinfo_schoolTime;// 入学年份
	private Spinner school;// 学校
	private EditText multiracial;// 民族
	private EditText nativeprace;// 籍贯
	private RadioGroup isliveinshcool;// 是否住校
	private RadioButton yes;// 是
	private RadioButton no;// 否
	private Spinner residenceType;// 户口类型
	private Spinner politicalInfo;// 政治面貌
	private EditText residenceAddress;// 户口所在地
	private EditText contactsaddress;// 联系地址
	private EditText contactspostcode;// 邮政编码
	private EditText contactsphone;// 联系电话
	private EditText parentphone;// 家长联系电话
	private EditText remarkInfo;// 其他信息

	/**
	 * Server school list, filled by getSchoolData on a worker thread; the handler's case 111 then
	 * inserts a placeholder entry at index 0. It stays null if the request or JSON parsing fails.
	 */
	private List<CgSchool> schools;

	/**
	 * The school the spinner currently shows, set by the item-selected listener; register rejects
	 * null or the placeholder entry.
	 */
	private CgSchool selectSchool;

	private EditText registinfo_code;
	/**
	 * The button the user pressed to request a code, captured in getCode; handler cases -120, 614
	 * and 613 change its text, enabled state and background.
	 */
	private Button codeView;

	/**
	 * The spinner's selected row view, read in register and cast to TextView so its visible text
	 * can be sent as residenceType.
	 */
	private TextView residenceTypeTV;
	private TextView politicalInfoTV;
	/**
	 * "0" for the man button and "1" for the women button; it stays null until the user picks one,
	 * which register treats as missing.
	 */
	private String textsex;
	/**
	 * "1" for the yes button and "0" for the no button; null until a choice is made.
	 */
	private String textislive;

	// 日期选择参数对象
	private int mYear;
	private int mDay;
	private int mMonth;
	/**
	 * Today's date as year, month and day text, given to the date picker as its starting value.
	 */
	private String now_time;

	// 验证码逻辑
	private Bitmap registinfo_Bitmap;

	/**
	 * The countdown thread now running, if any; case 612 interrupts it before starting a new one,
	 * and case 613 clears it.
	 */
	private Thread timeCodeT;
	/**
	 * Posts a 614 message each second with the seconds left, then posts 613 to restore the button;
	 * it runs off the main thread, so it only touches the UI through the handler.
	 */
	private final Runnable timeCodeR = new Runnable() {
		@Override
		public void run() {
			try {
				// The label counts down from 60 to 1: i=0 gives "请稍后 60 秒" and i=59 gives "请稍后 1
				// 秒". About 60 seconds later, 613 is sent.
				for (int i = 0; i < 60; i++) {
					Message message = handler.obtainMessage(614);
					Bundle data = message.getData();
					data.putString("value", "请稍后 " + (60 - i) + " 秒");
					message.what = 614;
					handler.sendMessage(message);
					Thread.sleep(1000);
				}
				// An interrupt from case 612 makes sleep throw, and the empty catch ends the run
				// without reaching this line, so only an uninterrupted countdown re-enables the
				// button.
				handler.sendEmptyMessage(613);
			} catch (Exception e) {
			}
		}
	};

	// 获取验证码
	public void getCode(View view) {
		// The button is disabled and greyed at once so repeated taps don't start parallel
		// requests; every failure path posts -120, which turns it back on.
		codeView = (Button) view;
		codeView.setEnabled(false);// 设置Button失效
		codeView.setBackgroundResource(R.drawable.shape_btn_bg_gray);
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// 1.先获取会话ID
					String sessionId = HTTPUtil.getSessionID(URLUtil
							.getDomainName());
					// A fresh session ID is stored before the request, and
					// sendPOSTRequestAutoSession uses it, so the code the server issues is tied to
					// this session.
					myApplication.setSessionId(sessionId);

					// 2.发送请求

					if (contactsphone.getText() != null
							&& contactsphone.getText().length() >= 1) {
						// The signature is computed over the map as built so far, so "sign" must
						// be added last. If signing throws IOException, the request is sent
						// without "sign".
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("phone", contactsphone.getText().toString());
						try {
							params.put("sign", Signature
									.getSignatureByDES(params));
						} catch (IOException e) {
							e.printStackTrace();
						}
						String str = new HTTPUtil(
								RegistInfomationActivity.this)
								.sendPOSTRequestAutoSession(
										URLUtil.getDomainName() + "/main/getCode.app",
										params, "utf-8");
						// The reply "1" means the code was sent, which leads to 612 and the
						// countdown. Any other reply text is toasted through -120, and -100 then
						// resets the session.
						if (!str.equals("1")) {
							Message message = new Message();
							message.getData().putString("value", str);
							message.what = -120;
							handler.sendMessage(message);
							handler.sendEmptyMessage(-100);
						} else {
							handler.sendEmptyMessage(612);
						}
					} else {
						Message message = new Message();
						message.getData().putString("value", "手机号码不能为空");
						message.what = -120;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.getData().putString("value", "服务器无响应");
					message.what = -120;
					handler.sendMessage(message);
				}
			}
		}));
	}

	private void inithandler() {
		// Decodes the integer codes that the worker threads post. Negative codes are errors from
		// the code request, 61x drive the code countdown, 111 means the school list arrived, and
		// 0/1 are submission failure/success.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) {
				// Shows the error text from the message bundle and restores the code button to its
				// initial look.
				case -120:
					codeView.setEnabled(true);// 设置Button有效
					codeView.setText("获取验证码");
					codeView.setBackgroundResource(R.drawable.shape_btn_bg_blue);
					Toast.makeText(RegistInfomationActivity.this, msg.getData().getString("value"),
							Toast.LENGTH_SHORT).show();
					break;
				// 重置sessionID
				case -100:
					// Sent after a rejected code request, so a later request starts from a new
					// session.
					resetSessionId();
					break;
				// One countdown tick: the button label becomes the remaining-seconds text built in
				// timeCodeR.
				case 614:
					codeView.setText(msg.getData().getString("value"));
					break;
				// The countdown has finished; the button becomes usable again.
				case 613:
					codeView.setEnabled(true);// 设置Button有效
					codeView.setText("获取验证码");
					codeView.setBackgroundResource(R.drawable.shape_btn_bg_blue);
					if (timeCodeT != null) {
						timeCodeT.interrupt();
						timeCodeT = null;
					}
					break;
				case 612:
					// A new successful request restarts the countdown; interrupting the old thread
					// stops it, so two threads never update the label at once.
					if (timeCodeT != null) {
						timeCodeT.interrupt();
					}
					timeCodeT = new Thread(timeCodeR);
					timeCodeT.start();
					break;
				case 111:
					try 
					{
						// A placeholder is prepended so the spinner's first row reads as a prompt;
						// register matches this exact name to detect "no school chosen". If
						// schools is null, the add throws and is caught, and the spinner stays
						// empty.
						CgSchool sc = new CgSchool();
						sc.setSchoolName("请选择就读学校");
						schools.add(0, sc);
						school.setAdapter(new SimpleAdapterUtil().bind(
								RegistInfomationActivity.this, schools, null,
								R.layout.item_school_spinner, new int[] {
										R.id.school_name, R.id.school_id },
								new String[] { "schoolName", "id" }));
						// Positions map one-to-one onto schools because the same list, placeholder
						// included, backs the adapter.
						school.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								selectSchool = schools.get(position);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// The submission failed; the bundle holds either the server's reply text or the
				// no-response text.
				case 0:
					Toast.makeText(
							RegistInfomationActivity.this,
							"错误：" + msg.getData().getString("value"),
							Toast.LENGTH_SHORT).show();
					break;
				// The server accepted the form (reply "1"); the user is told it awaits review and
				// the activity closes.
				case 1:
					Toast.makeText(RegistInfomationActivity.this, "信息已经提交，请等待审核",
							Toast.LENGTH_SHORT).show();
					RegistInfomationActivity.this.finish();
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
		setSelfThis(this);
		setContentView(R.layout.activity_registinformation);
		// 1.初始化handler
		inithandler();
		// 2.初始化控件
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so the date text below adds 1: January gives 0 and is
		// shown as "1月".
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// 2.2得到当前日期
		now_time = mYear + "年" + (mMonth + 1) + "月" + mDay + "日";
		// The views are looked up before lister runs, because lister attaches adapters and
		// listeners to them.
		initview();
		getSchoolData();
		// 3初始化列表
		lister();
	}

	// 初始化控件
	private void initview() {
		name = (EditText) findViewById(R.id.registinfo_name);
		idcard = (EditText) findViewById(R.id.registinfo_idcard);
		graduateshcool = (EditText) findViewById(R.id.registinfo_graduateshcool);

		multiracial = (EditText) findViewById(R.id.registinfo_multiracial);
		nativeprace = (EditText) findViewById(R.id.registinfo_nativeprace);
		residenceType = (Spinner) findViewById(R.id.registinfo_residenceType);
		residenceAddress = (EditText) findViewById(R.id.registinfo_residenceAddress);
		contactsphone = (EditText) findViewById(R.id.registinfo_contactsphone);
		contactsaddress = (EditText) findViewById(R.id.registinfo_contactsaddress);
		contactspostcode = (EditText) findViewById(R.id.registinfo_contactspostcode);

		politicalInfo = (Spinner) findViewById(R.id.registinfo_politicalInfo);

		school = (Spinner) findViewById(R.id.registinfo_schoolinfo);

		brithday = (TextView) findViewById(R.id.registinfo_brithday);
		sex = (RadioGroup) findViewById(R.id.registinfo_sex);
		isliveinshcool = (RadioGroup) findViewById(R.id.registinfo_liveinshcool);
		// 个人信息页面
		man = (RadioButton) findViewById(R.id.registinfo_man);
		women = (RadioButton) findViewById(R.id.registinfo_women);
		yes = (RadioButton) findViewById(R.id.registinfo_liveinshcool_yes);
		no = (RadioButton) findViewById(R.id.registinfo_liveinshcool_no);

		parentphone = (EditText) findViewById(R.id.registinfo_parentphone);

		remarkInfo = (EditText) findViewById(R.id.registinfo_remark_info);
		registinfo_code = (EditText) findViewById(R.id.registinfo_code);

		// The session ID is stored first so the captcha image is requested under that same
		// session. The decoded bitmap is kept in registinfo_Bitmap, and any failure is only
		// logged.
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// 1.先获取会话ID
					String sessionId = HTTPUtil.getSessionID(URLUtil
							.getDomainName());
					myApplication.setSessionId(sessionId);

					// 2.去请求图片
					byte[] b = ImageUtil
							.getImage(URLUtil.getDomainName()
									+ "/main/registrarImageCode.app",
									myApplication.getSessionId());
					registinfo_Bitmap = BitmapFactory.decodeByteArray(b, 0,
							b.length);
					handler.sendEmptyMessage(99);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));

		// 毕业学校信息
		registinfo_schoolMajor = (EditText) findViewById(R.id.registinfo_schoolMajor);
		registinfo_schoolTime = (EditText) findViewById(R.id.registinfo_schoolTime);
	}

	private void getSchoolData() {

		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The request carries id 1 plus a signature over that map, added after it as
					// in getCode.
					params.put("id", 1);
					try {
						params.put("sign", Signature.getSignatureByDES(params));
					} catch (IOException e) {
						e.printStackTrace();
					}
					String str = new HTTPUtil(RegistInfomationActivity.this)
							.sendPOSTRequestAutoSession(
									URLUtil.getDomainName() + "/user/getSchool.app",
									params, "utf-8");
					// The reply is parsed as a JSON array of CgSchool. On a parse or network error
					// the catch skips message 111, so the spinner is never filled.
					schools = gson.fromJson(str,
							new TypeToken<List<CgSchool>>() {
							}.getType());
					handler.sendEmptyMessage(111);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}

	// 初始化列表
	private void lister() {
		// 初始化列表
		String[] mItems = { "非农户口", "农业户口" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_my_spinner, mItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		residenceType.setAdapter(adapter);

		String[] mItems2 = { "群众", "团员", "党员 " };
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				R.layout.item_my_spinner, mItems2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		politicalInfo.setAdapter(adapter2);

		// Clearing or changing a RadioGroup passes a checkedId that matches neither button; in
		// that case the earlier value of textsex is left unchanged.
		sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				if (checkedId == man.getId()) 
				{
					textsex = "0"; // 把按钮的值给字符串
				} else if (checkedId == women.getId()) 
				{
					textsex = "1"; // 把按钮的值给字符串
				}
			}
		});

		// Same pattern as the sex group, but yes maps to "1" and no to "0".
		isliveinshcool.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				if (checkedId == yes.getId()) 
				{
					textislive = "1"; // 把按钮的值给字符串
				} else if (checkedId == no.getId()) 
				{
					textislive = "0"; // 把按钮的值给字符串
				}

			}
		});

	}

	// 进入日期选择界面
	public void dateChoice(View view) {
		// Starts the dialog at today's date and passes the birthday TextView, which the picked
		// date is meant to fill.
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				this, now_time);
		dateTimePicKDialog.dateTimePicKDialog(brithday);
	}

	// 校验并提交注册信息
	public void register(View view) {
		// 0.进行控件获取值
		try {
			// Failures are swallowed, so residenceTypeTV and politicalInfoTV may stay null or keep
			// the view from an earlier call; the checks below treat null as unselected.
			residenceTypeTV = (TextView) residenceType.getSelectedView();
		} catch (Exception e) {
		}
		try {
			politicalInfoTV = (TextView) politicalInfo.getSelectedView();
		} catch (Exception e) {
		}
//		1.进行验证
		if (name == null || name.getText() == null
				|| name.getText().length() < 1) 
		{
			// The checks run in form order and stop at the first failure, so the user sees one
			// toast at a time and nothing is sent until every check passes.
			Toast.makeText(this, "请输入名字", Toast.LENGTH_SHORT).show();
		} 
		else if (textsex == null || name.getText().length() < 1) 
		{
			Toast.makeText(this, "请输入性别", Toast.LENGTH_SHORT).show();
		} 
		else if (brithday == null || brithday.getText().length() < 1) 
		{
			Toast.makeText(this, "请选择生日", Toast.LENGTH_SHORT).show();
		} 
		else if (idcard == null || idcard.getText().length() < 1) 
		{
			Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
		} 
		else if (graduateshcool == null
				|| graduateshcool.getText().length() < 1) 
		{
			Toast.makeText(this, "请输入毕业学校", Toast.LENGTH_SHORT).show();
		} 
		else if (registinfo_schoolMajor == null
				|| registinfo_schoolMajor.getText().length() < 1) 
		{
			Toast.makeText(this, "请输入入学专业", Toast.LENGTH_SHORT).show();
		} 
		else if (registinfo_schoolTime == null
				|| registinfo_schoolTime.getText().length() < 1) 
		{
			Toast.makeText(this, "请输入入学年份", Toast.LENGTH_SHORT).show();
		} 
		else if (textislive == null || textislive.length() < 1) 
		{
			Toast.makeText(this, "请选择是否住校", Toast.LENGTH_SHORT).show();
		} 
		else if (multiracial == null || multiracial.getText().length() < 1) 
		{
			Toast.makeText(this, "请输入民族", Toast.LENGTH_SHORT).show();
		} 
		else if (nativeprace == null || nativeprace.getText().length() < 1) 
		{
			Toast.makeText(this, "请输入籍贯", Toast.LENGTH_SHORT).show();
		} 
		else if (residenceAddress == null
				|| residenceAddress.getText().length() < 1) 
		{
			Toast.makeText(this, "请输入户口所在地", Toast.LENGTH_SHORT).show();
		} 
		else if (parentphone == null || parentphone.getText().length() < 1) 
		{
			Toast.makeText(this, "请输入家长联系电话", Toast.LENGTH_SHORT).show();
		} 
		else if (contactsaddress == null
				|| contactsaddress.getText().length() < 1) 
		{
			Toast.makeText(this, "请输入通信地址", Toast.LENGTH_SHORT).show();
		} 
		else if (contactspostcode == null
				|| contactspostcode.getText().length() < 1) 
		{
			Toast.makeText(this, "请输入邮政编码", Toast.LENGTH_SHORT).show();
		} 
		else if (selectSchool == null
				|| selectSchool.getSchoolName().equals("请选择就读学校")) 
		{
			// Only a real school passes: null means the list never loaded or nothing was picked,
			// and the placeholder name means the prompt row is selected.
			Toast.makeText(this, "请选择就读学校", Toast.LENGTH_SHORT).show();
		}
		else if (residenceTypeTV == null
				|| residenceTypeTV.getText() == null
				|| residenceTypeTV.getText().length() < 1) 
		{
			Toast.makeText(this, "请选择户口性质", Toast.LENGTH_SHORT).show();
		} 
		else if (politicalInfoTV == null || politicalInfoTV.getText() == null
				|| politicalInfoTV.getText().length() < 1) 
		{
			Toast.makeText(this, "请选择政治面貌", Toast.LENGTH_SHORT).show();
		}
		else if (!CheckUtil.isMobile(contactsphone.getText().toString())
				&& !CheckUtil.isPhone(contactsphone.getText().toString())) 
		{
			// The number is accepted if either CheckUtil test passes, so both mobile and landline
			// formats are allowed.
			Toast.makeText(this, "手机号码格式不合法", Toast.LENGTH_SHORT).show();
		} 
		else if (registinfo_code.getText() == null
				|| registinfo_code.getText().toString().length() < 1) 
		{
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} 
		else 
		{
			// 进行提交
			// 1.开启异步线程
			ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 2.请求web数据
						HashMap<String, Object> params = new HashMap<String, Object>();
						// Only non-empty fields are added, so an empty optional field such as
						// remarkInfo is left out of the request rather than sent as "".
						if (name.getText() != null
								&& name.getText().toString().length() > 0) {
							params.put("name", name.getText().toString());
						}
						if (textsex != null && textsex.length() > 0) {
							params.put("sex", textsex);
						}
						if (brithday.getText() != null
								&& brithday.getText().toString().length() > 0) {
							params.put("birthdays", brithday.getText()
									.toString());
						}
						if (idcard.getText() != null
								&& idcard.getText().toString().length() > 0) {
							params.put("idcard", idcard.getText().toString());
						}
						if (graduateshcool.getText() != null
								&& graduateshcool.getText().toString().length() > 0) {
							params.put("graduateSchool", graduateshcool
									.getText().toString());
						}
						if (textislive != null && textislive.length() > 0) {
							params.put("isLiveInSchool", textislive);
						}
						// selectSchool is non-null here because validation rejected null before
						// this task was started.
						params.put("schoolId", selectSchool.getId());
						if (politicalInfoTV != null
								&& politicalInfoTV.getText().toString().length() > 0) {
							params.put("politicalInfo", politicalInfoTV
									.getText().toString());
						}
						if (multiracial.getText() != null
								&& multiracial.getText().toString().length() > 0) {
							params.put("multiracial", multiracial.getText()
									.toString());
						}
						if (nativeprace.getText() != null
								&& nativeprace.getText().toString().length() > 0) {
							params.put("placeOfOrigin", nativeprace.getText()
									.toString());
						}
						if (residenceTypeTV != null
								&& residenceTypeTV.getText().toString()
										.length() > 0) {
							params.put("residenceType", residenceTypeTV
									.getText().toString());
						}
						if (residenceAddress.getText() != null
								&& residenceAddress.getText().toString().length() > 0) {
							params.put("residenceAddress", residenceAddress
									.getText().toString());
						}
						if (contactsphone.getText() != null
								&& contactsphone.getText().toString().length() > 0) {
							params.put("phone", contactsphone.getText()
									.toString());
						}
						if (contactsaddress.getText() != null
								&& contactsaddress.getText().toString().length() > 0) {
							params.put("address", contactsaddress.getText()
									.toString());
						}
						if (contactspostcode.getText() != null
								&& contactspostcode.getText().toString().length() > 0) {
							params.put("postcode", contactspostcode.getText()
									.toString());
						}
						if (parentphone.getText() != null
								&& parentphone.getText().toString().length() > 0) {
							params.put("parentPhone", parentphone.getText()
									.toString());
						}
						if (remarkInfo.getText() != null
								&& remarkInfo.getText().toString().length() > 0) {
							params.put("remarkInfo", remarkInfo.getText()
									.toString());
						}
						// 添加大学信息:
						if (registinfo_schoolMajor.getText() != null
								&& registinfo_schoolMajor.getText().toString()
										.length() > 0) {
							params.put("schoolMajor", registinfo_schoolMajor
									.getText().toString());
						}
						if (registinfo_schoolTime.getText() != null
								&& registinfo_schoolTime.getText().toString()
										.length() > 0) {
							params.put("schoolTime", registinfo_schoolTime
									.getText().toString());
						}

						// 添加验证码
						if (registinfo_code.getText() != null
								&& registinfo_code.getText().toString().length() > 0) {
							params.put("code", registinfo_code.getText()
									.toString());

							// The signature covers every field added above, including the code, so
							// any new field must be put into params before this line or it won't
							// be signed.
							try {
								params.put("sign",Signature.getSignatureByDES(params));
							} catch (IOException e) 
							{
								e.printStackTrace();
							}
							// 进行请求
							String str = new HTTPUtil(
									RegistInfomationActivity.this)
									.sendPOSTRequestAutoSession(
											URLUtil.getDomainName() + "/user/supplementary_information.app",
											params, "utf-8");
							// "1" means the server accepted the form; any other reply is shown as
							// an error through message 0.
							if (str.equals("1")) 
							{
								handler.sendEmptyMessage(1);
							} 
							else {
								Message msg = new Message();
								Bundle data = msg.getData();
								data.putString("value", str);
								msg.setData(data);
								msg.what = 0;
								handler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.getData().putString("value", "服务器无响应");
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			}));
		}

	}

	// 验证方法
	private boolean checkPwd(String pwd) {
		// String.matches must match the whole string, so this needs six or more letters, digits or
		// underscores: "abc_12" passes, while "abc12" (five) and "abc 123" (a space) fail.
		String regex = "[\\w]{6,}";
		return pwd.matches(regex);
	}

	/**
	 * 判断是否含有中文
	 */
	private boolean isContainChinese(String str) 
	{
		// find succeeds on the first character in U+4E00–U+9FA5, so "abc中" returns true and "abc"
		// or "" returns false.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find())
		{
			return true;
		}
		return false;
	}
}
