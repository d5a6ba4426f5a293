/*
 * Logs in as student1, turns vibration and auto-login off in Settings and accepts an update,
 * checking the downloaded APK byte for byte against the served file. After a restart the login
 * screen shows because auto-login is off. Logging in again shows the switches kept their states,
 * and then the cache is cleared.
 */
package com.example.ezh.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A9: Settings shows the push server, downloads the update, keeps its switches across a new start (auto-login off: the login screen) and clears the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class A9SettingsTest extends Account {
	@Test
	public void keepsSwitchesAndDownloadsUpdate() throws Exception {
		login("student1");
		p.step("click 我的");
		see("click 设置", "#push_server \"已连接至服务器127.0.0.1\"");
		see("click setting_check_witch_shock", "toast \"消息震动已关闭\"");
		see("click wiperSwitch_login", "toast \"自动登录已关闭\"");
		see("click 检查更新", "有新版本，确认更新吗？");
		// The download finishes during the wait, so the wait's screen is joined to the button
		// step's before looking for the file-provider URI handed outside the app.
		String s = p.step("button 确定") + p.step("wait 3");
		assertTrue(s, s.contains("outside the app: content://com.example.ezh.fileprovider/update/update.apk"));
		// Comparing every byte makes a partial download fail.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/apk/ezh.apk").toPath()),
				Files.readAllBytes(new File(app.getExternalCacheDir(), "update.apk").toPath()));
		p.step("back");
		s = restart();
		assertTrue(s, s.startsWith("activity LoginActivity"));
		p.step("type et_login_account student1");
		p.step("type et_login_password 123456");
		p.step("click 登录");
		p.step("click 我的");
		// restart() resets the in-memory push flags to true, so the unchecked vibration and
		// auto-login switches can only come from saved settings.
		see("click 设置", "#setting_check_witch_voice \"[x] \"", "#setting_check_witch_shock \"[ ] \"", "#wiperSwitch_login \"[ ] \"");
		see("click 清除缓存", "toast \"缓存已清理完毕！\"");
	}
}
