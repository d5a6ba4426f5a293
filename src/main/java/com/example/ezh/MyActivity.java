/*
 * Base activity that its screens extend: it sets up shared tools in onCreate, restores a saved
 * user and logs in again in the background, and routes button clicks to other screens. Stored
 * credentials are read by getSettingInfo, which sets the field u and, when auto login is on, runs
 * alRunnable on the thread pool. Background login code reports back through handler, which runs on
 * the main thread and turns codes 100 and 110 into success(). success starts MyService and then
 * runs successRunnable, which subclasses can replace. Screen choices for notices, attendance and
 * leave depend on whether the user type is 1.
 */
package com.example.ezh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.Application.MyApplication;
import com.example.ezh.PersonalCenter.MyFriendRequestActivity;
import com.example.ezh.PersonalCenter.PracticeStation.ManagePracticeStation;
import com.example.ezh.PersonalCenter.SettingActivity;
import com.example.ezh.StudyTools.StudyToolsActivity;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Page;
import com.example.ezh.Utils.PropertiesUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.achievement.AchievementStudentActivity;
import com.example.ezh.achievement.AchievementTeacherActivity;
import com.example.ezh.attendance.MyAttendanceStudentActivity;
import com.example.ezh.attendance.MyAttendanceTeacherActivity;
import com.example.ezh.contactsbook.ContactsGroupHomepageActivity;
import com.example.ezh.contactsbook.ContactsPersonalHomeActivity;
import com.example.ezh.curriculum.MyCurriculumActivity;
import com.example.ezh.electronicFence.ElectronicFenceActivity;
import com.example.ezh.entity.CgUser;
import com.example.ezh.leave.StudentLeaveActivity;
import com.example.ezh.leave.leaveActivity;
import com.example.ezh.notice.MyNoticeStudentActivity;
import com.example.ezh.notice.MyNoticeTeacherActivity;
import com.example.ezh.notice.ShowNoticeActivity;
import com.example.ezh.service.MyService;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

public class MyActivity extends Activity implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final int GO_HOME = 1000;
	private Context selfThis;

	/**
	 * Returns the context set through setSelfThis, or this activity if none was set; intents and
	 * the loading dialog are built with it.
	 */
	public Context getSelfThis() {
		return selfThis != null ? selfThis : this;
	}

	public void setSelfThis(Context selfThis) {
		this.selfThis = selfThis;
	}

	public Gson gson;// 谷歌的json解析工具
	public Page page;// 分页类
	public MyApplication myApplication; // 共享数据类
	public DisplayMetrics mDisplayMetrics;// 屏幕尺寸工具(主要为了实现尺寸的兼容)
	public int currentapiVersion; // 安卓当前版本号

	/**
	 * Created in onCreate on the main thread, so the background login runnables can post UI work
	 * through it.
	 */
	private Handler handler;
	/**
	 * User restored by getSettingInfo and then replaced by the server's reply in alRunnable;
	 * alRunnable reads it, so it must be set before autoLogin runs.
	 */
	private CgUser u;

	//记录开始加载的项
	public int startItem;

    //记录结束加载的项
    public int lastItem;

	/**
	 * 用于完成登录之后需要进行的操作
	 * */
	private Runnable successRunnable = new Runnable() {
		@Override
		public void run() {
			// Default action after login finishes this activity; exceptions are swallowed so a
			// failure here never reaches the handler.
			try {
				Log.i("控制台", "成功 FINSH ~~~");
				finish();
			} catch (Exception e) {
			}
		}
	};

	public Runnable getSuccessRunnable() {
		return successRunnable;
	}

	public void setSuccessRunnable(Runnable successRunnable) {
		this.successRunnable = successRunnable;
	}

	private Runnable alRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on a pool thread. If the stored password cannot be decrypted with the storage
			// key, the stored value is sent as it is, encrypted with the request key.
			try {
				String path = URLUtil.getDomainName() + "/main/login.app";
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("account", u.getAccount());

				String pw = u.getPassword();
				try {
					pw = DesUtil.decryptRandom(u.getPassword(), "00001111");
				} catch (Exception e) {
				}
				params.put("password", DesUtil.encryptRandom(pw, "321cvcxa"));
				params.put("sign", Signature.getSignatureByDES(params));
				String str = new HTTPUtil(MyActivity.this)
						.sendPOSTRequestAutoSession(path, params, "utf-8");
				// A null or empty reply counts as no response: code 2 shows a toast and the login
				// screen opens.
				if (str != null && str.length() >= 1) {
					u = gson.fromJson(str, CgUser.class);
					// The reply carries no usable password, so the plain one is encrypted again
					// with the storage key before the user is saved in the application.
					u.setPassword(DesUtil.encryptRandom(pw, "00001111"));
					myApplication.setUser(u);
					handler.sendEmptyMessage(100);
				} else {
					handler.sendEmptyMessage(2);
					gotoLogin();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				myApplication.clearUserInfo();
				handler.sendEmptyMessage(1);
				gotoLogin();
			}
		}

	};

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread calling initHandler, which is
		// the main thread because onCreate calls it. Codes 100 and 110 both lead to success();
		// codes with no case are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(MyActivity.this, "账号信息不匹配，请重新登录", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(MyActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					finish();
					break;
				case 100:
					success();
					break;
				case 110:
					success();
					break;
				}
			}

		};
	}

	/**
	 * 界面初始化方法：包括Handler、分页对象、json工具的初始化，分辨率和系统版本的获得
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no network only a toast is shown; setup goes on.
		if (!isNetworkConnected()) {
			Toast.makeText(this, "无网络!", Toast.LENGTH_SHORT).show();
		}
		// 获取共享数据类
		myApplication = (MyApplication) getApplication();
		// 设置上下文为当前的Activity
		myApplication.setmContext(this);
		// 初始化hander
		initHandler();
		// 初始化分页对象
		page = new Page();
		// 初始化谷歌的json 解析工具
		gson = new Gson();
		// A window feature must be requested before any content is added, so subclasses must call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 实例化此对象
		mDisplayMetrics = new DisplayMetrics();
		// 获取当前的分辨率信息
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		// 获取系统的版本
		currentapiVersion = Build.VERSION.SDK_INT;
	}

	@Override
	protected void onStart() {
		// A new loading dialog is created on every start and stored in the application, so the
		// most recently started activity owns the shared dialog.
		super.onStart();
		// 初始化一个进度条的组件对象
		myApplication.setLoadingDialog(new AlertDialog.Builder(getSelfThis())
				.create());
	}

	/**
	 * 用于重写父类的方法销毁的时候实现：实现进度条动画窗口，和消息处理的Handler 的销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses whichever dialog the application holds at this point and sends -100 to the
		// push handler; exceptions are swallowed so destruction always completes.
		try {
			if (myApplication.getLoadingDialog() != null)// 当进度条不为空的时候
				myApplication.getLoadingDialog().dismiss();
			if (myApplication.getPushHandler() != null) {// 当推送消息处理不为空的时候
				myApplication.getPushHandler().sendEmptyMessage(-100);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 用于实现用户信息的校验并且转到相应的选项卡界面
	 * */
	public void getSettingInfo() {
		try {

			/**
			 * 首先取出配置文件中的信息，如果没有就转到登录界面
			 * */
			Properties p = PropertiesUtil.getNetConfigProperties(
					getSelfThis(), "userinfo.properties");
			// No properties file means nothing is stored, so the login screen opens.
			if (p != null) {
				u = new CgUser();
				String DEVICE_ID = "";
				try {
					TelephonyManager tm = (TelephonyManager) this
							.getSystemService(TELEPHONY_SERVICE);
					// The device ID supplies the decryption key from its characters 1 to 8; an ID
					// shorter than 9 characters or a failed decryption opens the login screen.
					DEVICE_ID = tm.getDeviceId();
					u = new Gson().fromJson(DesUtil.decryptRandom(p
							.get(DesUtil.encryptFixed("user", "MUserKEY"))
							.toString(), DEVICE_ID.substring(1, 9)),
							CgUser.class);

				} catch (Exception e) {
					gotoLogin();
					return;
				}
				// 读取用户是否自动登录
				boolean isAutoLogin = DesUtil.decryptRandom(
						p.get(DesUtil.encryptFixed("isAutoLogin", "userauto"))
								.toString(), "userauto").equals("1");
				myApplication.setAutoLogin(isAutoLogin);

				if (isAutoLogin) {
					autoLogin();// 自动登录的校验
				} else {
					gotoLogin();
				}

			} else {
				gotoLogin();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 再次登录
	 */
	public void againLogin() {

		// Logs in again with the user the application holds; unlike alRunnable, the stored
		// password is sent without first decrypting it. Success sends code 110; a failure clears
		// the user and sends code 1 but stays on this screen.
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/main/login.app";
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user")
							.getAccount());
					params.put("password", DesUtil.encryptRandom(myApplication
							.getUser("cg_user").getPassword(), "321cvcxa"));
					params.put("sign", Signature.getSignatureByDES(params));

					String str = new HTTPUtil(MyActivity.this)
							.sendPOSTRequestAutoSession(path, params, "utf-8");
					if (str != null && str.length() >= 1) {
						myApplication.setUser(gson.fromJson(str, CgUser.class));
						handler.sendEmptyMessage(110);
					} else {
						handler.sendEmptyMessage(2);
						gotoLogin();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					myApplication.clearUserInfo();
					handler.sendEmptyMessage(1);
				}
			}

		}));

	}

	/**
	 * 再次登录
	 */
	public void againLogin(final Handler h, final int code) {

		// Same request as againLogin(), but results go to the caller's handler: success sends
		// code, a failure sends 1, and an empty reply sends nothing.
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/main/login.app";
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user")
							.getAccount());
					params.put("password", DesUtil.encryptRandom(myApplication
							.getUser("cg_user").getPassword(), "321cvcxa"));
					params.put("sign", Signature.getSignatureByDES(params));

					String str = new HTTPUtil(MyActivity.this)
							.sendPOSTRequestAutoSession(path, params, "utf-8");
					if (str != null && str.length() >= 1) {
						myApplication.setUser(gson.fromJson(str, CgUser.class));
						h.sendEmptyMessage(code);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					myApplication.clearUserInfo();
					h.sendEmptyMessage(1);
				}
			}

		}));

	}

	public Runnable getAlRunnable() {
		return alRunnable;
	}

	public void setAlRunnable(Runnable alRunnable) {
		this.alRunnable = alRunnable;
	}

	/**
	 * 校验当前的账号和密码的校验方法，开启了新的线程获取输入数据校验的结果。
	 * */
	private void autoLogin() {
		// Runs whichever runnable setAlRunnable last set.
		ThreadExecutorUtil.getPool().execute(new Thread(alRunnable));
	}

	/**
	 * 重设sessionId
	 * */
	public void resetSessionId() {
		// Uses its own thread rather than the pool; a failure is only logged and the session ID
		// stays unchanged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					myApplication.setSessionId(HTTPUtil.getSessionID(URLUtil
							.getDomainName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 用于实现转到登录页面的方法
	 * */
	public void gotoLogin() {
		// Finishing here keeps this activity off the back stack under the login screen.
		startActivity(new Intent(getSelfThis(), LoginActivity.class));
		this.finish();
	}

	/**
	 * 用于完成校验之后需要进行的操作：开启服务并执行登录成功后的操作
	 * */
	private void success() {
		// 开启服务
		startService(new Intent(getSelfThis(), MyService.class));
		// 完成其他需要做的操作
		this.getSuccessRunnable().run();

	}

	/**
	 * 用于结束Activity方法
	 * */
	public void close(View v) {
		this.finish();
	}

	/**
	 * 用于返回上一界面的方法
	 * */
	public void back(View v) {
		onBackPressed();
	}

	public void showImageByContentDescription(View v) {
		// The view's content description is used as an image URL with every "_logo" removed, e.g.
		// "pic_logo.png" becomes "pic.png"; nothing happens when it is null or empty.
		if (v.getContentDescription() != null
				&& v.getContentDescription().length() > 0) {
			startActivity(new Intent(this, ShowImageActivity.class)
					.putExtra(
							"url",
							v.getContentDescription().toString()
									.replaceAll("_logo", "")));
		}
	}

	public CgUser getU() {
		return u;
	}

	public void setU(CgUser u) {
		this.u = u;
	}

	// 生成设置界面
	public void gotoSetting(View v) {
		startActivity(new Intent(getSelfThis(), SettingActivity.class));
	}

	// 生成我管理的实习点
	public void gotoManagePracticeStation(View v) {
		startActivity(new Intent(getSelfThis(), ManagePracticeStation.class));
	}

	// 生成请假
	public void leaveActivity(View v) {
		// Type 1 opens the leave screen from leaveActivity, any other type the student leave
		// screen.
		if (myApplication.getUser("cg_user").getType() == 1) {

			startActivity(new Intent(getSelfThis(), leaveActivity.class));

		} else {

			startActivity(new Intent(getSelfThis(), StudentLeaveActivity.class));

		}
	}

	// 生成通知界面
	public void gotoNotoce(View v) {
		if (myApplication.getUser("cg_user").getType() == 1) {

			startActivity(new Intent(getSelfThis(),
					MyNoticeTeacherActivity.class));

		} else {

			startActivity(new Intent(getSelfThis(),
					MyNoticeStudentActivity.class));

		}

	}

	// 生成考勤
	public void gotoAttendance(View v) {
		if (myApplication.getUser("cg_user").getType() == 1) {

			startActivity(new Intent(getSelfThis(),
					MyAttendanceTeacherActivity.class));

		} else {

			startActivity(new Intent(getSelfThis(),
					MyAttendanceStudentActivity.class));

		}
	}

	// 生成公告详情
	public void ShowNoticeActivity(View v) {
		// The clicked view must contain a notice_id TextView; its text is passed as the notice
		// "id".
		TextView id = (TextView) v.findViewById(R.id.notice_id);
		startActivity(new Intent(getSelfThis(), ShowNoticeActivity.class)
				.putExtra("id", id.getText().toString()));
	}

	// 生成电子围栏
	public void gotoElectronicFence(View v) {
		// Only type 1 users open this screen; for other types the click does nothing.
		if (myApplication.getUser("cg_user").getType() == 1) {
			startActivity(new Intent(getSelfThis(),
					ElectronicFenceActivity.class));

		}
	}

	// 生成学习工具
	public void gotoStudyToolsActivity(View v) {
		if (myApplication.getUser("cg_user").getType() == 1) {
			startActivity(new Intent(getSelfThis(), StudyToolsActivity.class));
		} else {
			startActivity(new Intent(getSelfThis(), StudyToolsActivity.class));
		}
	}

	// 生成我的课程
	public void gotoMyCurriculum(View v) {
		startActivity(new Intent(getSelfThis(), MyCurriculumActivity.class));
	}

	// 生成好友请求界面
	public void gotoFriendRequest(View v) {
		startActivity(new Intent(getSelfThis(), MyFriendRequestActivity.class));
	}

	// 查看好友信息
	public void gotoShowfriends(View v) {
		// The clicked view must contain a no2_user_account TextView, whose text is passed as
		// "account".
		TextView account = (TextView) v.findViewById(R.id.no2_user_account);
		startActivity(new Intent(getSelfThis(),
				ContactsPersonalHomeActivity.class).putExtra("account",
				account.getText().toString()));
	}

	// 查看群组信息
	public void gotoShowgroup(View v) {
		// The clicked view must contain a no2_group_id TextView, whose text is passed as "id".
		TextView id = (TextView) v.findViewById(R.id.no2_group_id);
		startActivity(new Intent(getSelfThis(),
				ContactsGroupHomepageActivity.class).putExtra("id",
				id.getText().toString()));
	}

	// 查看学生的成绩
	public void gotoAchievementStudent(View v) {
		startActivity(new Intent(getSelfThis(),
				AchievementStudentActivity.class));
	}

	// 查看教师的成绩
	public void gotoAchievementTeacher(View v) {
		startActivity(new Intent(getSelfThis(),
				AchievementTeacherActivity.class));
	}

	/**
	 * 检查网络是否连接
	 * */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Also true while a connection is still being set up.
		return ni != null && ni.isConnectedOrConnecting();
	}
}
