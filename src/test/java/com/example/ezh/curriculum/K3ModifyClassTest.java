/*
 * A teacher moves a class to Sunday at 8:30 while a raw socket, registered as student1, listens on
 * the push server. The test reads one push from it. It then checks that both the teacher's and the
 * student's Sunday entries show the new time.
 */
package com.example.ezh.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.view.PushContentContainer;
import com.google.gson.Gson;

/** K3: the teacher moves a class to Sunday 8:30; the class hears it by push 40 and a student's week shows it. */
public class K3ModifyClassTest extends Steps {
	@Test
	public void teacherMovesClass() throws Exception {
		login("teacher1");
		try (Socket student1 = new Socket(URLUtil.getPushHost(), URLUtil.getPushPort())) {
			// Sending a container that names student1 registers this socket as that user's push
			// connection.
			student1.getOutputStream().write(new Gson().toJson(new PushContentContainer("student1")).getBytes(StandardCharsets.UTF_8));
			p.step("click 我的课程");
			see("row expandableListView " + open(0) + " ; click 修改课程", "[x] 周一", "[ ] 周日", "\"8:00\"");
			see("click modify_curriculum_week_7 ; click modify_curriculum_startHour ; time 8:30 ; button 确定 ; click 保存", "activity MyCurriculumActivity");
			byte[] b = new byte[4096];
			// The single read below waits at most 10 s, and it must hold the whole JSON message.
			student1.setSoTimeout(10000);
			PushContentContainer push = new Gson().fromJson(new String(b, 0, student1.getInputStream().read(b), StandardCharsets.UTF_8), PushContentContainer.class);
			// The push must have type 40, and its content must carry the new start hour and the
			// class name.
			assertEquals(40, (int) push.getType());
			assertTrue(push.getContent(), push.getContent().contains("\"startHour\":\"8:30\"") && push.getContent().contains("Java程序设计"));
		}
		// The socket is closed by now; Sunday (day 6) must hold the class with 周日 ticked and the
		// new time.
		see("row expandableListView " + open(6) + " ; click 修改课程", "[x] 周日", "\"8:30\"");
		see("back ; back ; click 设置 ; click 退出登录 ; button 确定", "activity LoginActivity");
		login("student1");
		p.step("click 我的课程");
		see("row expandableListView " + open(6), "activity ShowCurriculumActivity", "\"Java程序设计\"", "\"8:30\"");
	}
}
