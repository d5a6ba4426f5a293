/*
 * Checks under Robolectric that the application class is MyApplication and that a freshly set up
 * MainActivity, with no saved login, starts LoginActivity. It then launches LoginActivity from
 * that recorded intent and finds its account field.
 */
package com.example.ezh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.example.ezh.Application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The app starts at its launcher; a user with no saved login is sent to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherSendsNewUserToLogin() {
		// setup() runs create, start and resume, so any redirect made in those callbacks has
		// already been recorded.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
		// Robolectric records started activities instead of running them; this returns the oldest
		// one, or null when none was started.
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Building from the recorded intent hands LoginActivity any extras MainActivity put there.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertNotNull(login.findViewById(R.id.et_login_account));
	}
}
