package com.example.ezh.account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ezhstub.StandInServer;

/** A5: a forgotten password is reset with the SMS code sent to the account's phone (a wrong code is refused); the new one logs in; a server that does not answer is told. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class A5ResetPasswordTest extends Account {
	@Test
	public void resetsWithSmsCode() throws Exception {
		p.start();
		see("click 忘记密码", "activity ResetPasswordActivity");
		p.step("type et_resetpwd_account student2");
		p.step("type et_resetpwd_phone 13800000012");
		see("click 获取验证码", "请稍后");
		p.step("type et_resetpwd_code 000000");
		p.step("type et_resetpwd_newpassword 654321");
		p.step("type et_resetpwd_newpassword_confirm 654321");
		see("click 确定", "toast \"验证码错误\"", "activity ResetPasswordActivity");
		p.step("type et_resetpwd_code " + sms("13800000012"));
		see("click 确定", "toast \"操作成功，请重新登录\"", "activity LoginActivity");
		p.step("type et_login_account student2");
		p.step("type et_login_password 654321");
		see("click 登录", "activity MainActivity");
	}

	@Test
	public void toldWhenServerDoesNotAnswer() throws Exception {
		p.start();
		p.step("click 忘记密码");
		p.step("type et_resetpwd_phone 13800000012");
		StandInServer.stop();
		see("click 获取验证码", "toast \"服务器无响应\"");
	}
}
