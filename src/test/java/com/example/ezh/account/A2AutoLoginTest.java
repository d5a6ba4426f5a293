package com.example.ezh.account;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ezhstub.Store;

/** A2: the next start logs in again from what the login saved; a saved password the server no longer takes leads to the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class A2AutoLoginTest extends Account {
	@Test
	public void logsInAgainAtStart() throws Exception {
		login("student1");
		String s = restart();
		assertTrue(s, s.startsWith("activity MainActivity"));
		see("click 我的", "#personal_center_name \"张明\"");
		synchronized (Store.class) {
			user("student1").addProperty("password", "999999");
		}
		s = restart();
		assertTrue(s, s.startsWith("activity LoginActivity") && s.contains("toast \"账号信息不匹配，请重新登录\""));
	}
}
