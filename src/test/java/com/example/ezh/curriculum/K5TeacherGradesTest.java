package com.example.ezh.curriculum;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** K5: the teacher finds a student of his class by name and sees that student's grades. */
public class K5TeacherGradesTest extends Steps {
	@Test
	public void seesStudentsGrades() throws Exception {
		login("teacher1");
		see("click 学生成绩", "ListView #listview 3 rows", "\"张明\"", "\"刘芳\"", "\"陈杰\"", "\"软件技术1班\"");
		see("click 搜索 ; type achievement_teacher_search_content 陈 ; click 搜索", "ListView #listview 1 rows", "\"2023010103\"");
		String s = see("row 1", "activity AchievementStudentActivity", "ListView #listview 2 rows", "\"67\"", "\"72\"");
		assertFalse(s, s.contains("\"88\""));
	}
}
