package com.example.ezh.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A7: the profile binds an e-mail address (a malformed one is refused) and then shows it. */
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
	}
}
