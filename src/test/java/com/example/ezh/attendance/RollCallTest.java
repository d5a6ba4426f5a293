/*
 * Runs roll calls for teacher1's class g1 with users switched in one at a time on one phone. It
 * covers listing and paging a teacher's roll calls, and a type 30 push that reaches only the
 * class. It also covers signing with and without a location, the counts and lists a teacher
 * watches and ends, and absence records. Last come a student's history filtered by a tapped
 * calendar day and statistics of a practice station seeded into the store.
 */
package com.example.ezh.attendance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.ezh.Application.MyApplication;
import com.example.ezh.R;

import ezhstub.Store;

import java.net.Socket;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Roll calls (R1-R8): teacher1 and the students of his class g1, student1 (张明), student2 (刘芳), student3 (陈杰). */
@RunWith(RobolectricTestRunner.class)
public class RollCallTest extends Steps {

	@Test
	public void teacherListsOwnRollCalls() throws Exception {
		startRollCall();
		// Two backs leave the new roll call's screens so the list is opened again from the tab.
		run("back\nback\nclick 点名考勤");
		see("1 rows", "Java程序设计", "软件技术1班");
		run("row 1");
		see("ShowRollCallActivity", "上课点名");
		// teacher2 starts with none of his own; the fifteen rows seeded for t2 show only after a
		// pull, ten first and five more at the end.
		as("teacher2");
		run("click 点名考勤");
		see("#listview 0 rows");
		for (int i = 1; i <= 15; i++)
			put("rollCall", "teacherUserId", "t2", "groupId", "g2", "curriculumId", "c3", "rollCallContext", "点名" + i);
		pull("listview");
		see("#listview 10 rows", "网络营销");
		scrollToEnd("listview");
		see("#listview 15 rows");
	}

	@Test
	public void teacherStartsRollCallAndClassGetsPush() throws Exception {
		// student4 is outside g1, so only student1's connection may get the type 30 push.
		Socket inClass = online("student1"), other = online("student4");
		startRollCall();
		see("#show_rollcall_count0 \"3人\"", "#show_rollcall_count1 \"0人\"", "点击结束");
		assertTrue(pushes(inClass).contains("\"type\":30"));
		assertFalse(pushes(other).contains("\"type\":30"));
	}

	@Test
	public void teacherWatchesAndEndsRollCallWithFourLists() throws Exception {
		// student1's leave is approved before the roll call starts, so he is counted under leave,
		// not as unsigned.
		applyLeave();
		as("teacher1");
		examine("同意");
		startRollCall();
		sign("student2");
		watch();
		// With student2 signed and student1 on leave, count1 and count3 are 1 each; count2 stays 0
		// until the end button, after which it is 1 for student3.
		see("#show_rollcall_count1 \"1人\"", "#show_rollcall_count3 \"1人\"", "#show_rollcall_count2 \"0人\"");
		run("click 已签到：");
		see("刘芳");
		run("back\nclick 请假：");
		see("张明");
		run("back\nclick 未签到学生");
		see("1 rows", "陈杰");
		run("back\nclick show_rollcall_endbutton\nclick 缺勤：");
		see("1 rows", "陈杰");
		run("back");
		see("#show_rollcall_count2 \"1人\"");
	}

	@Test
	public void studentSignsInWithLocation() throws Exception {
		startRollCall();
		as("student1");
		run("click 签到考勤");
		see("点击签到");
		run("row 1");
		see("签到成功", "已签到");
		run("row 1");
		see("#show_attendance_text \"已签到\"", "张明", "广东省广州市天河区天河路100号");
	}

	@Test
	public void studentListLoadsMoreAndSigningWithoutFixIsTold() throws Exception {
		for (int i = 1; i <= 15; i++)
			put("rollCall", "teacherUserId", "t1", "groupId", "g1", "curriculumId", "c1", "rollCallContext", "点名" + i);
		as("student1");
		run("click 签到考勤");
		see("#listview 10 rows");
		scrollToEnd("listview");
		see("#listview 15 rows");
		// With both the baidu.location property and the application's location cleared, the
		// sign-in has no position and must be refused.
		System.clearProperty("baidu.location");
		((MyApplication) phone.activity().getApplication()).setLocation(null);
		run("row 1");
		see("签到失败");
	}

	@Test
	public void studentAbsenceListRefreshesAndLoadsMore() throws Exception {
		as("student1");
		run("click 签到考勤\nclick 缺勤记录");
		see("#listview 0 rows");
		for (int i = 1; i <= 15; i++)
			put("absenceFromDuty", "rollCallId", put("rollCall", "teacherUserId", "t1", "groupId", "g1", "curriculumId", "c1"), "userId", "s1");
		pull("listview");
		see("#listview 10 rows", "Java程序设计");
		scrollToEnd("listview");
		see("#listview 15 rows");
	}

	@Test
	public void studentSeesAbsenceAfterRollCallEnds() throws Exception {
		startRollCall();
		run("click show_rollcall_endbutton");
		as("student1");
		// After the end the newest roll call reports it is over, and student1 appears in his
		// absence list.
		run("click 签到考勤\nrow 1");
		see("点名已结束");
		run("click 缺勤记录");
		see("1 rows", "Java程序设计");
		run("row 1");
		see("#show_attendance_text \"未签到\"", "张明");
	}

	@Test
	public void teacherOpensEachStudentsRecord() throws Exception {
		startRollCall();
		sign("student1");
		watch();
		run("click show_rollcall_endbutton\nclick 已签到：\nrow 1");
		see("#show_attendance_text \"已签到\"", "张明", "广东省广州市天河区天河路100号");
		// student1 signed, so the absence list holds the other two students and row 2 is 陈杰.
		run("back\nback\nclick 缺勤：\nrow 2");
		see("#show_attendance_text \"未签到\"", "陈杰");
	}

	@Test
	public void teacherFiltersStudentHistoryByDate() throws Exception {
		startRollCall();
		run("click show_rollcall_endbutton\nclick 未签到学生\nrow 2\nclick 考勤记录");
		see("1 rows", "缺勤");
		Calendar c = Calendar.getInstance();
		// i becomes today's cell index in a month grid whose weeks start on Sunday: day of month
		// minus 1 plus the weekday offset of the 1st. If the 1st is a Wednesday (DAY_OF_WEEK 4)
		// and today is the 10th, i = 9 + 3 = 12.
		int i = c.get(Calendar.DAY_OF_MONTH) - 1;
		c.set(Calendar.DAY_OF_MONTH, 1);
		i += c.get(Calendar.DAY_OF_WEEK) - 1;
		run("click 选择日期");
		View days = phone.activity().findViewById(R.id.calendar);
		// Column i % 7 and row i / 7 give odd fourteenths of the view, the centres of 7 columns
		// and of rows below a header row; for i = 12 that is x = 11w/14, y = 5h/14.
		run("touch calendar " + (i % 7 * 2 + 1) * days.getWidth() / 14 + "," + (i / 7 * 2 + 3) * days.getHeight() / 14);
		see("StudentAttendanceRecordActivity", "1 rows", "缺勤");
		// The bottom-right corner is a cell other than today's, so the filtered history must be
		// empty.
		run("click 选择日期\ntouch calendar " + (days.getWidth() - 1) + "," + (days.getHeight() - 1));
		see("StudentAttendanceRecordActivity", "0 rows");
	}

	@Test
	public void teacherSeesStationStatistics() throws Exception {
		// The station and its mapping to s1 are seeded under the Store lock; the mapping uses the
		// id the station's add returned.
		synchronized (Store.class) {
			String id = Store.id(Store.add("practiceStation", Store.row("userId", "t1", "practiceStationName", "天河实训基地", "address", "天河路100号",
					"latitude", "23.1379", "longitude", "113.3312", "area", "500", "describeInfo", "实训", "userCount", 1)));
			Store.add("userPracticeStationMapping", Store.row("practiceStationId", id, "userId", "s1"));
		}
		as("student1");
		as("teacher1");
		run("click 实习点管理\nrow 1\nclick 考勤统计");
		see("张明", "#check_work_attendance_count0 \"1\"", "#check_work_attendance_count1 \"0\"");
		run("click 统计二");
		see("#check_work_attendance_count0 \"1\"", "#check_work_attendance_count1 \"6\"", "#check_work_attendance_count2 \"0\"");
	}
}
