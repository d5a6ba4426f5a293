/*
 * Checks the week view. It must open on today's week with today's group expanded and only today's
 * classes marked with status 1. A picked date must switch to that date's week, and each Saturday
 * class row must open its own class.
 */
package com.example.ezh.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.ezh.R;

/** K1: a student's week opens at today's (Monday to Sunday), whose classes alone are marked today's; a chosen date shows its week, Saturday too; a class opens its own detail. */
public class K1TimetableTest extends Steps {
	@Test
	public void showsTodayAndChosenWeek() throws Exception {
		login("student1");
		// Maps Calendar's Sunday=1 through Saturday=7 onto Monday=0 through Sunday=6: Monday 2
		// gives (2+5)%7=0, Sunday 1 gives 6, and Saturday 7 gives 12%7=5.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		Calendar monday = Calendar.getInstance();
		// Going back that many days lands on this week's Monday, whose date the screen must show.
		monday.add(Calendar.DAY_OF_MONTH, -today);
		see("click 我的课程", "activity MyCurriculumActivity", "\"星期一\"", "\"" + new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime()) + "\"");
		ExpandableListView list = (ExpandableListView) p.activity().findViewById(R.id.expandableListView);
		assertTrue(list.isGroupExpanded(today));
		// Only the rows currently on screen are checked: child rows under today's group must show
		// curriculum_status 1, and every other child row must not.
		for (int i = 0; i < list.getChildCount(); i++) {
			long at = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
			if (ExpandableListView.getPackedPositionType(at) == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
				assertEquals(ExpandableListView.getPackedPositionGroup(at) == today,
						"1".equals(((TextView) list.getChildAt(i).findViewById(R.id.curriculum_status)).getText().toString()));
		}
		// The picked date appears without zero padding, while the week's dates are padded.
		see("click curriculum_date ; date 2025-03-05 ; button 确定", "\"2025-3-5\"", "\"2025-03-03\"", "\"2025-03-05\"");
		open(0);
		see("screen", "\"2025-03-03\"", "\"Java程序设计\"", "\"8:00-9:40\"", "\"高等数学\"", "\"14:00-15:40\"");
	}

	@Test
	public void saturdayClassesShowTheirDateAndOpenTheirOwn() throws Exception {
		// The app is started before the two Saturday mappings are added, and login then goes on
		// from that start.
		p.start();
		add("groupCurriculumMapping", "id", "2", "groupId", "g1", "curriculumId", "c3", "weekArrays", "6", "startHour", "8:00", "endHour", "9:40");
		add("groupCurriculumMapping", "id", "12", "groupId", "g1", "curriculumId", "c2", "weekArrays", "6", "startHour", "10:00", "endHour", "11:40");
		login("student1");
		see("click 我的课程 ; click curriculum_date ; date 2025-03-05 ; button 确定", "\"2025-3-5\"");
		// open returns the row of the first Saturday class. row + 1 is the second, the 10:00
		// mapping, which must open that class and not the first one.
		int row = open(5);
		see("screen", "\"星期六\"", "\"2025-03-08\"");
		see("row expandableListView " + (row + 1), "activity ShowCurriculumActivity", "\"数据库基础\"", "\"10:00\"");
	}
}
