package com.example.ezh.curriculum;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** K4: a student's grades, narrowed by grade and by term. */
public class K4GradesTest extends Steps {
	@Test
	public void filtersByGradeAndTerm() throws Exception {
		login("student1");
		see("click 我的成绩", "activity AchievementStudentActivity", "ListView #listview 4 rows", "\"88\"", "\"76\"", "\"91\"", "\"85\"");
		see("row spinner_grade 3", "\"二年级\"", "ListView #listview 1 rows", "\"85\"");
		String s = see("row spinner_grade 1 ; row spinner_term 3", "\"第二学期\"", "ListView #listview 1 rows", "\"数据库基础\"", "\"91\"");
		assertFalse(s, s.contains("\"85\""));
	}
}
