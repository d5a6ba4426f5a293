/*
 * Changes teacher1's password in Settings, first refused with a wrong old password and then
 * accepted. It then binds an e-mail, so a later server call must go through with the new password,
 * and ends by logging out and logging in with it.
 */
package com.example.ezh.account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A6: Settings changes the password (a wrong old one is refused); the app's later calls and the next login take the new one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class A6ModifyPasswordTest extends Account {
	@Test
	public void changesPassword() throws Exception {
		login("teacher1");
		p.step("click 我的");
		p.step("click 设置");
		see("click 修改密码", "activity ModifyPasswordActivity");
		p.step("type et_login_password 111111");
		p.step("type et_login_new_password 654321");
		p.step("type et_login_new_password_2 654321");
		see("click 确定", "toast \"账号或密码错误\"");
		p.step("type et_login_password 123456");
		see("click 确定", "toast \"操作成功！\"", "activity SettingActivity");
		p.step("back");
		// Binding the e-mail is a server call made after the change; it only succeeds if the app
		// now sends the new password.
		p.step("click 我的资料");
		p.step("click 邮箱");
		p.step("type bind_email wang@example.com");
		see("click 确定", "activity ShowUserInfoActivity", "\"wang@example.com\"");
		p.step("back");
		p.step("click 设置");
		p.step("click 退出登录");
		// Confirming the logout dialog lands on the login screen, whose fields are typed next.
		p.step("button 确定");
		p.step("type et_login_account teacher1");
		p.step("type et_login_password 654321");
		see("click 登录", "activity MainActivity");
	}
}
