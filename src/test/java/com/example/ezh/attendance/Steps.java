package com.example.ezh.attendance;

import static org.junit.Assert.assertTrue;

import com.example.ezh.AppSteps;

import ezhstub.Phone;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;

/** The phone with the app, run as a user does, one user at a time; other users' push connections beside it. */
abstract class Steps extends AppSteps {
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	final Phone phone = new Phone();
	String screen;

	@Before
	public void start() throws Exception {
		screen = phone.start();
	}

	@After
	public void stop() throws Exception {
		phone.stop();
	}

	/** Runs the steps, one a line; returns the last screen. */
	String run(String steps) throws Exception {
		for (String s : steps.split("\n"))
			screen = phone.step(s);
		return screen;
	}

	/** Pulls the list down from its top, as to refresh it. */
	String pull(String list) throws Exception {
		return run("touch " + list + " 100,0 100,300 100,600");
	}

	/** Drags the list up to its end, where it loads its next page. */
	String scrollToEnd(String list) throws Exception {
		String drag = "touch " + list + " 100,300 100,200 100,100 100,0";
		return run(drag + "\n" + drag + "\n" + drag);
	}

	/** Asserts the last screen shows each text. */
	void see(String... texts) {
		for (String t : texts)
			assertTrue(t + " not in " + screen, screen.contains(t));
	}

	/** Logs out whoever is in and logs the account in, on its "我的" tab. */
	String as(String account) throws Exception {
		relogin(phone, account);
		return run("click 我的");
	}

	/** teacher1 starts a roll call of his class g1 for Java; returns the roll call's screen. */
	String startRollCall() throws Exception {
		as("teacher1");
		return run("click 点名考勤\nclick 发起点名\nclick add_rollcall_curriculum\nclick Java程序设计\nclick add_rollcall_group\nclick 软件技术1班\n"
				+ "type add_roll_call_context 上课点名\nclick 发起点名");
	}

	/** The student signs the newest roll call. */
	String sign(String student) throws Exception {
		as(student);
		return run("click 签到考勤\nrow 1");
	}

	/** teacher1 opens his newest roll call. */
	String watch() throws Exception {
		as("teacher1");
		return run("click 点名考勤\nrow 1");
	}

	/** student1 applies for a day's leave today. */
	String applyLeave() throws Exception {
		as("student1");
		return run("click 请假\nclick 申请请假\nclick rb_leave1\nclick leave_start_time\ndate " + TODAY + "\nbutton OK\ntime 00:00\nbutton OK\n"
				+ "click leave_end_time\ndate " + TODAY + "\nbutton OK\ntime 23:59\nbutton OK\ntype et_reason 发烧去医院\nclick 提交");
	}

	/** The teacher opens the newest leave, writes the remark and decides (同意 or 拒绝); returns the leave list. */
	String examine(String decision) throws Exception {
		return run("click 请假审批\nrow 1\ntype leave_beizhu 路上注意安全\nclick " + decision);
	}

	/** What the push connection got, as it comes within two seconds. */
	static String pushes(Socket s) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		s.setSoTimeout(2000);
		try {
			for (int n; (n = s.getInputStream().read(buf)) > 0;)
				b.write(buf, 0, n);
		} catch (SocketTimeoutException e) {
		}
		s.close();
		return b.toString("UTF-8");
	}
}
