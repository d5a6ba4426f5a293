package com.example.ezh.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A8: the profile binds a new phone number with the SMS code sent to it (a wrong code is refused) and then shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class A8BindPhoneTest extends Account {
	@Test
	public void bindsPhone() throws Exception {
		login("teacher2");
		p.step("click 我的");
		p.step("click 我的资料");
		see("click 手机", "activity BindPhoneActivity");
		p.step("type bindphone_phone 13900000002");
		see("click 获取验证码", "请稍后");
		p.step("type bindphone_code 000000");
		see("click 确定", "toast \"错误：验证码错误\"");
		p.step("click bindphone_codebutton");
		p.step("type bindphone_code " + sms("13900000002"));
		see("click 确定", "activity ShowUserInfoActivity", "#show_user_info_phone \"13900000002\"");
		assertEquals("13900000002", user("teacher2").get("phone").getAsString());
	}
}
