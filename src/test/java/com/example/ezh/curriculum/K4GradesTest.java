/*
 * Checks a student's grade list: the grade and term spinners narrow it, scrolling to the end loads
 * more rows, and a pull-down refreshes an empty filtered list.
 */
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
		// Row 1 of the grade spinner with row 3 of the term spinner must keep only the one 第二学期
		// grade and drop 85.
		String s = see("row spinner_grade 1 ; row spinner_term 3", "\"第二学期\"", "ListView #listview 1 rows", "\"数据库基础\"", "\"91\"");
		assertFalse(s, s.contains("\"85\""));
	}

	@Test
	public void loadsMoreAtBottomAndRefreshesEmptyList() throws Exception {
		login("student1");
		for (int i = 1; i <= 11; i++)
			add("achievement", "userId", "s1", "grade", "一年级", "term", "第一学期", "subject", "选修" + i, "score", "60");
		// With 4 seeded grades and 11 added, 15 exist, but the first page shows only 10.
		see("click 我的成绩", "ListView #listview 10 rows");
		String drag = "touch listview 100,300 100,200 100,100 100,0";
		// Three upward drags reach the list's end and load the remaining 5.
		see(drag + " ; " + drag + " ; " + drag, "ListView #listview 15 rows");
		see("row spinner_grade 3 ; row spinner_term 3", "ListView #listview 0 rows");
		add("achievement", "userId", "s1", "grade", "二年级", "term", "第二学期", "subject", "数据库基础", "score", "79");
		// A downward drag from the top refreshes the filtered list, which now finds the row added
		// after it became empty.
		see("touch listview 100,0 100,300 100,600", "ListView #listview 1 rows", "\"79\"");
	}
}
