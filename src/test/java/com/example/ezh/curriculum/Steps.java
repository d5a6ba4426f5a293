package com.example.ezh.curriculum;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.widget.ExpandableListView;

import com.example.ezh.AppSteps;
import com.example.ezh.R;

import ezhstub.Phone;

/** Shared by the timetable, grade and tool tests: the phone with the app, a seeded user's login, steps and what they show. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public abstract class Steps extends AppSteps {
	protected final Phone p = new Phone();

	@After
	public void stop() throws Exception {
		p.stop();
	}

	/** Starts the app (unless it shows the login screen), logs in with a seeded account (password 123456), opens the personal center. */
	protected void login(String account) throws Exception {
		login(p, account);
		see("click 我的", "activity MainActivity");
	}

	/** Does the steps and asserts that the screen after the last one shows each text of shown; returns that screen. */
	protected String see(String steps, String... shown) throws Exception {
		return see(p, steps, shown);
	}

	/** Opens the day (Monday 0) of the timetable, scrolling to it, unless it is open (as today); returns the row of its first class. */
	protected int open(int day) throws Exception {
		ExpandableListView l = (ExpandableListView) p.activity().findViewById(R.id.expandableListView);
		int row = l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(day)) + 1;
		if (!l.isGroupExpanded(day))
			p.step("row expandableListView " + row);
		return row + 1;
	}
}
