package com.example.ezh.account;

import java.util.List;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import com.example.ezh.AppSteps;
import com.example.ezh.Application.MyApplication;
import com.google.gson.JsonObject;

import ezhstub.Phone;
import ezhstub.Store;

/** Shared by the account tests: the phone with the app on it, a seeded user's login, a new start of the app, the server's state. */
public abstract class Account extends AppSteps {
	protected final Phone p = new Phone();
	protected final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@After
	public void stop() throws Exception {
		p.stop();
	}

	/** Starts the app and logs in with a seeded account (password 123456). */
	protected void login(String account) throws Exception {
		login(p, account, "activity MainActivity");
	}

	/** Does a step and asserts that the screen then shows each text; returns the screen. */
	protected String see(String step, String... texts) throws Exception {
		return see(p, step, texts);
	}

	/** The user leaves the app, its process ends (what it holds in memory is gone, its files stay) and the user starts it again. */
	protected String restart() throws Exception {
		p.step("back");
		p.step("button 确定");
		app.setUser(null);
		app.setPushVoice(true);
		app.setPushShock(true);
		app.setPushReceive(true);
		app.onCreate();
		return p.start();
	}

	/** The server's user row of the account. */
	protected static JsonObject user(String account) {
		return find("user", "account", account);
	}

	/** The last SMS code the server sent to the phone number. */
	protected static String sms(String phone) {
		List<JsonObject> l = rows("sms", "phone", phone);
		return Store.s(l.get(l.size() - 1), "code");
	}
}
