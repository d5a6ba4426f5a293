package com.example.ezh.curriculum;

import org.junit.Test;

/** K2: a student opens a class of the week, writes a note for its date and finds it there again. */
public class K2ClassNoteTest extends Steps {
	@Test
	public void keepsNotePerDate() throws Exception {
		login("student1");
		p.step("click 我的课程");
		see("row expandableListView " + open(0), "activity ShowCurriculumActivity", "\"Java程序设计\"", "\"王老师\"", "\"8:00\"", "\"9:40\"");
		see("type my_curriculum_context 复习继承与多态 ; click 保存笔记", "activity MyCurriculumActivity");
		see("row expandableListView " + open(0), "#my_curriculum_context \"复习继承与多态\"");
	}
}
