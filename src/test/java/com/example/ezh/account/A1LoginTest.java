package com.example.ezh.account;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.telephony.TelephonyManager;

/** A1: an empty account or password and a wrong password are refused; the right one opens the main tabs, also on a phone without a device id. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class A1LoginTest extends Account {
	@Test
	public void logsIn() throws Exception {
		p.start();
		see("screen", "activity LoginActivity");
		see("click 登录", "toast \"帐号不能为空\"");
		p.step("type et_login_account teacher1");
		see("click 登录", "toast \"密码不能为空\"");
		p.step("type et_login_password 654321");
		see("click 登录", "toast \"错误：账号或密码错误\"", "activity LoginActivity");
		p.step("type et_login_password 123456");
		see("click 登录", "activity MainActivity", "\"首页\"", "\"通讯录\"", "\"我的\"", "\"资源\"");
		see("click 我的", "#personal_center_name \"王老师\"");
	}

	@Test
	public void logsInWithoutDeviceId() throws Exception {
		p.start();
		shadowOf((TelephonyManager) p.activity().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		login("teacher1");
	}
}
