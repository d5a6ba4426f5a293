/*
 * Runs the leave flow across roles on one phone. The student's form refuses a missing type and
 * start time, and a submitted leave reaches teacher1's open push connection as type 50. Lists load
 * ten rows per page, and a teacher's approval or refusal with a remark is pushed to the student as
 * type 51 or 52 and shown to student and guardian.
 */
package com.example.ezh.attendance;

import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Leave (L1-L3): student1 (张明) of teacher1's class, his guardian parent1. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest extends Steps {

	@Test
	public void studentAppliesForLeaveAndTeacherIsTold() throws Exception {
		// The connection is opened before the leave is sent, so the push is already waiting on it
		// when pushes reads.
		Socket teacher = online("teacher1");
		as("student1");
		run("click 请假\nclick 申请请假\nclick 提交");
		see("请选择请假类型");
		run("click rb_leave1\nclick 提交");
		see("请选择开始时间");
		applyLeave();
		see("StudentLeaveActivity", "张明", "未处理");
		String push = pushes(teacher);
		assertTrue(push, push.contains("\"type\":50") && push.contains("发烧去医院"));
		as("teacher1");
		run("click 请假审批");
		see("张明", "未处理");
	}

	@Test
	public void leaveListsRefreshAndLoadMore() throws Exception {
		as("teacher1");
		run("click 请假审批");
		see("#lv_leave 0 rows");
		// Rows put straight into the store stay off the list until it is pulled.
		for (int i = 1; i <= 15; i++)
			put("leave", "userId", "s1", "type", 1, "startTime", TODAY + " 08:00", "endTime", TODAY + " 12:00", "reason", "请假" + i,
					"status", 0, "statusSTR", "未处理", "remark", "");
		pull("lv_leave");
		// A refresh brings the first page of 10; dragging to the end loads the other 5.
		see("#lv_leave 10 rows", "张明");
		scrollToEnd("lv_leave");
		see("#lv_leave 15 rows");
		as("student1");
		run("click 请假");
		see("#lv_leave 10 rows");
		scrollToEnd("lv_leave");
		see("#lv_leave 15 rows");
	}

	@Test
	public void studentAndGuardianSeeDecisionWithRemark() throws Exception {
		applyLeave();
		as("teacher1");
		Socket student = online("student1");
		examine("同意");
		// The approval's push is read from a connection opened after the leave was applied for but
		// before the decision.
		assertTrue(pushes(student).contains("\"type\":51"));
		as("student1");
		run("click 请假");
		see("已审核");
		run("row 1");
		see("#tv_leave_reason \"路上注意安全\"");
		as("parent1");
		run("click 请假\nrow 1");
		see("张明", "已审核", "#tv_leave_reason \"路上注意安全\"");
	}

	@Test
	public void teacherRefusesLeaveAndStudentIsTold() throws Exception {
		applyLeave();
		as("teacher1");
		Socket student = online("student1");
		examine("拒绝");
		see("leaveActivity", "已拒绝");
		String push = pushes(student);
		assertTrue(push, push.contains("\"type\":52") && push.contains("路上注意安全"));
		run("row 1");
		see("路上注意安全");
		// A refused leave must no longer offer the approve button on its detail screen.
		assertTrue(screen, !screen.contains("同意"));
	}
}
