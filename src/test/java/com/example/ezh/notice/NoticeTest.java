/*
 * Robolectric tests of notices: a teacher sends one to chosen students, guardians or teachers, and
 * recipients read it and reply. A fresh Phone is started before each test and stopped after it.
 * The helpers chain UI steps: notices logs in and opens the notice list, send fills and sends a
 * notice, and logout leaves. Results are checked both on the screen text and on userNoticeMapping
 * records in Store, which mapping finds by notice title and user.
 */
package com.example.ezh.notice;

import static com.example.ezh.AppSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.example.ezh.R;
import com.example.ezh.entity.view.PushContentContainer;
import com.google.gson.JsonObject;

import ezhstub.Phone;
import ezhstub.Store;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** N1-N6: a teacher sends notices to students, guardians or teachers; they read and reply; the teacher sees who did. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private final Phone phone = new Phone();

	@Before
	public void start() throws Exception {
		phone.start();
	}

	@After
	public void stop() throws Exception {
		phone.stop();
	}

	/**
	 * Runs the steps in order and returns the screen after the last one, or null when given none.
	 */
	private String steps(String... lines) throws Exception {
		String screen = null;
		for (String line : lines)
			screen = phone.step(line);
		return screen;
	}

	/** Logs in from the login screen and opens the notices from the personal center. */
	private String notices(String account) throws Exception {
		login(phone, account);
		return steps("click 我的", "click 通知");
	}

	/** From the notices back to the personal center, then logs out. */
	private void logout() throws Exception {
		steps("back", "click 设置", "click 退出登录", "button 确定");
	}

	/** Writes a notice and picks recipients of one kind (0 students, 1 guardians, 2 teachers) by name; returns the screen after sending. */
	private String send(String title, int kind, String... names) throws Exception {
		// The body is the title followed by fixed text, and add_notice_select_ plus kind selects
		// the recipient kind.
		steps("click 发布公告", "type add_notice_title " + title, "type add_notice_context " + title + "的具体安排见附件。", "click add_notice_select_" + kind, "click 下一步");
		for (String name : names)
			phone.step("click " + name);
		// 确定 sends the notice, and its screen is returned.
		return phone.step("click 确定");
	}

	private static JsonObject mapping(String title, String userId) {
		// A user's mappings are matched through their notice's title. The first match is returned,
		// or null if the user was never sent it.
		for (JsonObject m : Store.where("userNoticeMapping", "userId", userId))
			if (title.equals(Store.s(Store.get("notice", Store.s(m, "noticeId")), "title")))
				return m;
		return null;
	}

	@Test
	public void teacherSeesReceivedAndSentNotices() throws Exception {
		notices("teacher2");
		// teacher2 sends to 王老师, whose account is teacher1.
		String sent = send("教研会", 2, "王老师");
		assertTrue(sent, sent.startsWith("activity MyNoticeTeacherActivity") && sent.contains("教研会"));
		logout();
		String list = notices("teacher1");
		// teacher1's received list has the new notice but not 学生信息登记, which he sent himself.
		assertTrue(list, list.contains("教研会") && !list.contains("学生信息登记"));
		list = phone.step("click 我发布的公告");
		assertTrue(list, list.contains("学生信息登记") && !list.contains("教研会"));
	}

	@Test
	public void teacherSendsNoticeToChosenStudentsAndTheyArePushed() throws Exception {
		// The socket is opened before the notice is sent, so next can read the push it gets.
		Socket student1 = online("student1");
		find("user", "account", "student1").addProperty("headImageUrl", "/image/getimg.app?url=/userLogo/student1.png");
		notices("teacher1");
		// student1's avatar as an earlier screen cached it
		Files.copy(Paths.get("stubs/server/files/banner/1.png"), new File(phone.activity().getCacheDir(),
				"/image/getimg.app?url=/userLogo/student1_logo.png".replaceAll(".app|[/?=]", "")).toPath());
		// With no name clicked, 确定 leaves the picker prompting 请选择接收人.
		assertTrue(send("运动会", 0).contains("请选择接收人"));
		ImageView avatar = (ImageView) phone.activity().findViewById(R.id.add_user_practice_station_user_image);
		assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
		// The avatar is the 640-pixel-wide cached image.
		assertEquals(640, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		// 陈杰 is clicked twice, which unselects him, so s3 gets no mapping.
		String sent = steps("click 张明", "click 刘芳", "click 陈杰", "click 陈杰", "click 确定");
		assertTrue(sent, sent.contains("运动会"));
		// A new mapping starts at status 0.
		assertEquals(0, mapping("运动会", "s1").get("status").getAsInt());
		assertTrue(mapping("运动会", "s2") != null && mapping("运动会", "s3") == null);
		PushContentContainer push = next(student1);
		student1.close();
		assertEquals(0, (int) push.getType());
		// The push is type 0, and its content is the notice id.
		assertEquals(Store.s(mapping("运动会", "s1"), "noticeId"), push.getContent());
	}

	@Test
	public void guardianSeesNoticeSentToHim() throws Exception {
		notices("teacher1");
		send("家长会", 1, "张建国");
		logout();
		String list = notices("parent1");
		// The guardian sees the notice marked 未读.
		assertTrue(list, list.contains("家长会") && list.contains("未读"));
	}

	@Test
	public void studentAndTeacherWithNoNoticesPullDownThenStudentScrollsForMore() throws Exception {
		notices("student3");
		for (int i = 1; i <= 15; i++)
			add("userNoticeMapping", "userId", "s3", "noticeId", put("notice", "userId", "t1", "title", "通知" + i, "noticeContentBrief", "内容" + i), "status", 0);
		// Dragging down from the top refreshes. It shows 通知14 but not all 15 rows.
		String list = phone.step("touch listview 100,0 100,100 100,200 100,300 100,400");
		assertTrue(list, list.contains("通知14") && !list.contains("#listview 15 rows"));
		// limit is lowered only for the steps run while the lock holds the server answer back,
		// then set back to 20000.
		phone.limit = 1000;
		synchronized (Store.class) { // a slow answer: the student closes the loading dialog and scrolls to the bottom again
			steps("touch listview 100,300 100,200 100,100 100,0", "back", "touch listview 100,300 100,200 100,100 100,0");
		}
		phone.limit = 20000;
		list = phone.step("wait");
		// Once the held answer has finished, the list shows the full 15 rows after both scrolls.
		assertTrue(list, list.contains("#listview 15 rows"));
		logout();
		notices("teacher2");
		add("userNoticeMapping", "userId", "t2", "noticeId", put("notice", "userId", "t1", "title", "教研通知", "noticeContentBrief", "内容"), "status", 0);
		// The same pull-down refresh works for a teacher with no notices.
		list = phone.step("touch listview 100,0 100,100 100,200 100,300 100,400");
		assertTrue(list, list.contains("教研通知"));
	}

	@Test
	public void openingNoticeMarksItRead() throws Exception {
		notices("student1");
		String shown = phone.step("row 1");
		assertTrue(shown, shown.contains("ShowNoticeActivity") && shown.contains("请核对并填写学生信息。"));
		// Leaving and reopening 通知 reloads the list with the new status.
		String list = steps("back", "back", "click 通知");
		assertTrue(list, list.contains("已读") && !list.contains("未读"));
		assertEquals(1, mapping("学生信息登记", "s1").get("status").getAsInt());
		// Opening marks only the reader's mapping as read (1), and s2's stays 0.
		assertEquals(0, mapping("学生信息登记", "s2").get("status").getAsInt());
	}

	@Test
	public void studentRepliesWithTheNoticeForm() throws Exception {
		notices("student1");
		String form = steps("row 1", "click 回复");
		assertTrue(form, form.contains("姓名") && form.contains("张明"));
		steps("type notice_reply_model_value 张小明", "click 提交");
		// The reply is saved as the form's values joined by commas, with the edited name first.
		assertEquals("张小明,2023010101,软件技术1班,13800000011,110101200703120011,2007-03-12,北京,软件技术",
				Store.s(mapping("学生信息登记", "s1"), "message"));
	}

	@Test
	public void teacherSeesWhoReadAndReplied() throws Exception {
		notices("teacher1");
		send("春游", 0, "张明", "刘芳");
		logout();
		notices("student1");
		steps("row 1", "click 回复", "type reply_notice_context 收到，准时参加", "click 提交", "back");
		logout();
		notices("teacher1");
		String counts = steps("click 我发布的公告", "row 1");
		// teacher_show_notice_count1 counts who read, here student1, and
		// teacher_show_notice_count2 counts who did not, here 刘芳.
		assertTrue(counts, counts.contains("teacher_show_notice_count1 \"1\"") && counts.contains("teacher_show_notice_count2 \"1\""));
		String read = phone.step("click teacher_show_notice_count1");
		assertTrue(read, read.contains("张明") && read.contains("收到，准时参加") && !read.contains("刘芳"));
		String unread = steps("back", "click teacher_show_notice_count2");
		assertTrue(unread, unread.contains("刘芳") && !unread.contains("张明"));
	}
}
