package com.example.ezh.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ezhstub.Push;

/** A3: logging out (after a screen opened from Settings has closed) clears the saved user, closes the push connection and shows the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class A3LogoutTest extends Account {
	@Test
	public void logsOut() throws Exception {
		login("teacher1");
		p.step("click 我的");
		see("click 设置", "已连接至服务器");
		for (int i = 0; i < 20 && !Push.online("t1"); i++)
			p.step("wait 0.5");
		assertTrue(Push.online("t1"));
		p.step("click 修改密码");
		p.step("back");
		see("click 退出登录", "确认退出当前账户？");
		see("button 确定", "activity LoginActivity");
		p.step("wait 1");
		assertFalse(Push.online("t1"));
		assertFalse(new File(app.getCacheDir(), "userinfo.properties").exists());
		assertTrue(restart().startsWith("activity LoginActivity"));
	}
}
