package com.example.ezh.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ezhstub.Store;

/** A7: the profile binds an e-mail address (a malformed one is refused) and then shows it; a refusal by the server is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class A7BindEMailTest extends Account {
	@Test
	public void bindsEMail() throws Exception {
		login("teacher2");
		p.step("click 我的");
		p.step("click 我的资料");
		see("click 邮箱", "activity BindEMailActivity");
		p.step("type bind_email li.example.com");
		see("click 确定", "toast \"邮箱格式不合法\"");
		p.step("type bind_email li@example.com");
		see("click 确定", "activity ShowUserInfoActivity", "#show_user_info_EMail \"li@example.com\"");
		assertEquals("li@example.com", user("teacher2").get("EMail").getAsString());
		synchronized (Store.class) {
			user("teacher2").addProperty("password", "999999");
		}
		p.step("click 邮箱");
		p.step("type bind_email li2@example.com");
		see("click 确定", "toast \"错误：账号或密码错误\"", "activity BindEMailActivity");
	}
}
