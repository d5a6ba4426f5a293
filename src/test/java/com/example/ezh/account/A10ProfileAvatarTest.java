/*
 * Logs in as student1 and uploads an avatar twice: once from the personal-center tab and once from
 * the profile screen, each through SelectImage and a gallery pick. After each upload it reads the
 * user row from the Store and checks headImageUrl.
 */
package com.example.ezh.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ezhstub.Store;

/** A10: the personal-center tab and the profile show the user; an avatar picked from the gallery on either is uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class A10ProfileAvatarTest extends Account {
	@Test
	public void showsProfileAndUploadsAvatar() throws Exception {
		login("student1");
		see("click 我的", "#personal_center_name \"张明\"");
		see("click personal_center_image", "activity SelectImage", "从相册选择");
		see("click 从相册选择", "picker android.intent.action.GET_CONTENT image/*");
		see("pick stubs/server/files/banner/1.png", "activity MainActivity");
		// The expected URL is built from the account, not from the picked file, which is why the
		// second upload of 2.png expects the same value.
		assertEquals("/image/getimg.app?url=/userLogo/student1.png", user("student1").get("headImageUrl").getAsString());
		// Removing the field under the Store lock means the second assertion passes only if the
		// profile upload writes it again.
		synchronized (Store.class) {
			user("student1").remove("headImageUrl");
		}
		see("click 我的资料", "activity ShowUserInfoActivity", "#show_user_info_name \"张明\"", "#show_user_info_school_number \"2023010101\"", "#show_user_info_sex \"男\"");
		// p.step is used where the screen after the step is not checked.
		p.step("click 头像");
		p.step("click 从相册选择");
		see("pick stubs/server/files/banner/2.png", "activity ShowUserInfoActivity");
		assertEquals("/image/getimg.app?url=/userLogo/student1.png", user("student1").get("headImageUrl").getAsString());
	}
}
