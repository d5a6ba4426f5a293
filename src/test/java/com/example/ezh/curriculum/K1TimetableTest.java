package com.example.ezh.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.ezh.R;

/** K1: a student's week opens at today, whose classes alone are marked today's; a chosen date shows its week. */
public class K1TimetableTest extends Steps {
	@Test
	public void showsTodayAndChosenWeek() throws Exception {
		login("student1");
		see("click 我的课程", "activity MyCurriculumActivity", "\"星期一\"");
		ExpandableListView list = (ExpandableListView) p.activity().findViewById(R.id.expandableListView);
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		assertTrue(list.isGroupExpanded(today));
		for (int i = 0; i < list.getChildCount(); i++) {
			long at = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
			if (ExpandableListView.getPackedPositionType(at) == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
				assertEquals(ExpandableListView.getPackedPositionGroup(at) == today,
						"1".equals(((TextView) list.getChildAt(i).findViewById(R.id.curriculum_status)).getText().toString()));
		}
		see("click curriculum_date ; date 2025-03-05 ; button 确定", "\"2025-3-5\"", "\"2025-03-03\"", "\"2025-03-05\"");
		open(0);
		see("screen", "\"2025-03-03\"", "\"Java程序设计\"", "\"8:00-9:40\"", "\"高等数学\"", "\"14:00-15:40\"");
	}
}
