/*
 * Robolectric tests of tasks: a teacher publishes to a class group, and students list tasks, reply
 * with text and images, and see the teacher's score. The test seeds task and userTaskMapping
 * records with add, drives the app with run, and checks the last screen with see. run and see
 * share the screen field, so see always reads what the latest step showed. tasks relogs the given
 * account and opens its task list.
 */
package com.example.ezh.task;

import static com.example.ezh.AppSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.ezh.entity.view.PushContentContainer;
import com.google.gson.JsonObject;

import ezhstub.Phone;
import ezhstub.Push;
import ezhstub.Store;

import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T1-T7: a teacher publishes a task to his class, its students reply with text and images, the teacher examines. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	/**
	 * The image picked for task replies.
	 */
	private static final String IMAGE = "stubs/server/files/banner/1.png";
	private final Phone phone = new Phone();
	private String screen;

	@Before
	public void start() throws Exception {
		phone.start();
	}

	@After
	public void stop() throws Exception {
		phone.stop();
	}

	/**
	 * Each argument may hold several steps separated by newlines, as pick builds. screen keeps the
	 * last result.
	 */
	private String run(String... steps) throws Exception {
		for (String s : steps)
			for (String line : s.split("\n"))
				screen = phone.step(line);
		return screen;
	}

	private void see(boolean yes, String... texts) {
		// Checks each text's presence or absence on the last screen, and names the text and the
		// screen on failure.
		for (String t : texts)
			assertEquals(t + " in " + screen, yes, screen.contains(t));
	}

	/** Logs out whoever is in, logs the account in and opens its tasks from the personal center. */
	private String tasks(String account) throws Exception {
		relogin(phone, account);
		// Accounts starting with t are teachers and open 任务管理, and the others open 我的任务.
		return run("click 我的", "click " + (account.startsWith("t") ? "任务管理" : "我的任务"));
	}

	/** A task the teacher published to the class, as the server keeps it. */
	private static JsonObject task(String teacher, String group, String name) {
		// Every seeded task has status 0, a content built from its name and the same end time.
		return add("task", "userId", teacher, "groupId", group, "name", name, "content", name + "：第三章习题", "endTime", "2030-06-01 18:30:00",
				"status", 0);
	}

	private static JsonObject reply(JsonObject task, String student, String content) {
		// A reply from the student to the task, with ",,," as its imageUrls and status 0.
		return add("userTaskMapping", "userId", student, "taskId", Store.id(task), "replyContent", content, "imageUrls", ",,,", "status", 0);
	}

	private static String pick(String slot) {
		// Three steps joined by newlines: open the image slot, choose row 2 of the chooser, then
		// pick IMAGE.
		return "click show_reply_task_student_image" + slot + "\nrow 2\npick " + IMAGE;
	}

	@Test
	public void teacherListsHisTasksAndOpensOne() throws Exception {
		task("t1", "g1", "函数练习");
		task("t2", "g2", "网店方案");
		tasks("teacher1");
		see(true, "函数练习");
		// teacher1 sees only his own tasks.
		see(false, "网店方案");
		run("row 1");
		see(true, "ShowTaskActivityTeacher", "函数练习：第三章习题", "2030-06-01 18:30:00", "王老师");
	}

	@Test
	public void teacherPublishesTaskAndClassIsPushed() throws Exception {
		Socket student1 = online("student1");
		tasks("teacher1");
		run("click 布置作业", "type add_task_name 函数练习", "type add_task_content 完成第三章习题", "click add_task_select_date",
				"date 2030-06-01", "button OK", "time 18:30", "button OK", "click 下一步", "row 1");
		see(true, "MyTaskActivityTeacher", "发布成功！", "函数练习");
		JsonObject t = Store.find("task", "name", "函数练习");
		assertEquals("g1 2030-06-01 18:30:00", Store.s(t, "groupId") + " " + Store.s(t, "endTime"));
		PushContentContainer push = next(student1);
		student1.close();
		// A task push is type 10, and its content is the task id.
		assertEquals(10, (int) push.getType());
		assertEquals(Store.id(t), push.getContent());
	}

	@Test
	public void studentListsClassTasksAndWhichHeAnswered() throws Exception {
		reply(task("t1", "g1", "函数练习"), "s1", "已完成");
		task("t1", "g1", "极限练习");
		task("t2", "g2", "网店方案");
		tasks("student1");
		// student1 sees the two g1 tasks, the answered one marked 已提交.
		see(true, "#listview 2 rows", "极限练习", "未提交", "函数练习", "已提交");
		see(false, "网店方案");
	}

	@Test
	public void studentTaskListLoadsMoreAtItsBottom() throws Exception {
		for (int i = 1; i <= 15; i++)
			task("t1", "g1", "练习" + i);
		tasks("student1");
		// The first load shows 10 of the 15 tasks, and scrolling to the bottom brings the rest.
		see(true, "#listview 10 rows");
		phone.limit = 1000;
		synchronized (Store.class) { // a slow answer: the student closes the loading dialog and scrolls to the bottom again
			run("touch listview 100,300 100,200 100,100 100,0", "back", "touch listview 100,300 100,200 100,100 100,0");
		}
		phone.limit = 20000;
		run("wait");
		see(true, "#listview 15 rows");
	}

	@Test
	public void studentAndTeacherWithNoTasksPullDownForNewOne() throws Exception {
		tasks("student1");
		task("t1", "g1", "函数练习");
		run("touch listview 100,0 100,100 100,200 100,300 100,400");
		see(true, "函数练习", "未提交");
		tasks("teacher2");
		task("t2", "g2", "网店方案");
		run("touch listview 100,0 100,100 100,200 100,300 100,400");
		see(true, "网店方案");
	}

	@Test
	public void studentRepliesToPushedTaskThenEditsIt() throws Exception {
		JsonObject t = task("t1", "g1", "函数练习");
		tasks("student1");
		synchronized (Store.class) {
			// A type-10 push from t1 to group g1 carries the task id.
			Push.send("s1", Push.box(10, Store.get("user", "t1"), "g1", "软件技术1班", Store.id(t)));
		}
		// Row 1 of the home list is that task message.
		run("back", "click 首页", "wait 3", "row 1");
		see(true, "ShowTaskActivityStudent", "函数练习：第三章习题", "提交作业");
		run("type show_reply_task_student_submitlayout_examinecomment 第1题答案", pick("0"), "click 提交作业", "button 确定");
		JsonObject m = Store.find("userTaskMapping", "taskId", Store.id(t));
		assertEquals("第1题答案", Store.s(m, "replyContent"));
		// Rows open the task and then its earlier reply, which is edited with images in slots 1
		// and 2.
		run("click 我的", "click 我的任务", "row 1", "row 1", "type show_reply_task_student_submitlayout_examinecomment 第1、2题答案",
				pick("1"), pick("2"), "click 提交修改", "button 确定");
		see(true, "ShowReplyTaskListActivity", "第1、2题答案");
		// The pattern requires exactly three image urls, each followed by a comma, such as
		// /image/getimg.app?url=/taskImage/123.jpg, so the slot 0 image is kept through the edit.
		assertTrue(Store.s(m, "imageUrls"), Store.s(m, "imageUrls").matches("(/image/getimg.app\\?url=/taskImage/\\d+\\.jpg,){3}"));
	}

	@Test
	public void studentSeesHisRepliesAndRepliesAgain() throws Exception {
		reply(task("t1", "g1", "函数练习"), "s1", "第一次提交");
		tasks("student1");
		run("row 1");
		see(true, "ShowReplyTaskListActivity", "第一次提交", "未审核", "张明");
		run("click 提交作业", "type show_reply_task_student_submitlayout_examinecomment 第二次提交", "click 提交作业", "button 确定");
		see(true, "ShowReplyTaskListActivity", "#listview 2 rows", "第一次提交", "第二次提交");
	}

	@Test
	public void teacherSeesWhoSubmittedAndWhoNot() throws Exception {
		reply(task("t1", "g1", "函数练习"), "s1", "已完成");
		tasks("teacher1");
		run("row 1");
		// One student submitted and the other two in g1 did not.
		see(true, "teacher_show_task_count1 \"1\"", "teacher_show_task_count2 \"2\"");
		run("click 已提交：");
		see(true, "SubmitStudentActivity", "1人", "张明", "待批阅");
		run("back", "click 未提交：");
		see(true, "WaitSubmitStudentActivity", "刘芳", "陈杰");
		see(false, "张明");
	}

	@Test
	public void teacherExaminesReplyAndStudentSeesScore() throws Exception {
		reply(task("t1", "g1", "函数练习"), "s1", "已完成");
		synchronized (Store.class) {
			// The store record is changed inside its class lock.
			Store.get("user", "s1").addProperty("headImageUrl", "/image/getimg.app?url=/userLogo/student1.png");
		}
		tasks("teacher1");
		run("row 1", "click 已提交：", "row 1");
		see(true, "ShowReplyTaskActivityTeacher", "待回复", "已完成", "#show_reply_task_teacher_task_name \"函数练习\"",
				"#show_reply_task_teacher_logo \"/image/getimg.app?url=/userLogo/student1_logo.png\"");
		run("type show_reply_task_teacher_submitlayout_examinescore 92", "type show_reply_task_teacher_submitlayout_examinecomment 步骤清楚",
				"click 回复作业", "button 确定");
		see(true, "已回复", "92", "步骤清楚", "王老师");
		run("back");
		see(true, "已批阅");
		tasks("student1");
		run("row 1");
		see(true, "已审核");
		run("row 1");
		see(true, "92", "步骤清楚");
		// Once examined, the reply can no longer be edited.
		see(false, "提交修改");
	}
}
