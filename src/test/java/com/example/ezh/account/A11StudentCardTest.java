/*
 * Walks teacher1 from the personal-center tab through his published notices to the unread count of
 * the first one, and opens student1's card there. It tries each action on the card, stepping back
 * after those that open a screen so the next click finds the card again.
 */
package com.example.ezh.account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A11: a teacher opens a student's card from the unread list of a notice: details, dial, location, attendance record, message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class A11StudentCardTest extends Account {
	@Test
	public void opensStudentCard() throws Exception {
		login("teacher1");
		p.step("click 我的");
		p.step("click 通知");
		p.step("click 我发布的公告");
		p.step("row 1");
		p.step("click teacher_show_notice_count2");
		see("click 张明", "activity ShowUserActivity", "#show_student_home_name \"张明\"");
		see("click 详细资料", "activity ShowUserInfoActivity", "#show_user_info_school_number \"2023010101\"");
		p.step("back");
		// Dialing leaves the app, so it is checked as an outside intent carrying the student's
		// number and needs no back step.
		see("click 拨打电话", "outside the app: tel:13800000011");
		see("click 查看位置", "activity ShowUserLocation");
		p.step("back");
		see("click 考勤记录", "activity StudentAttendanceRecordActivity");
		p.step("back");
		see("click 发消息", "activity ContactsPersonalHomeActivity", "\"张明\"");
	}
}
