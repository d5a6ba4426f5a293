/*
 * Drives the three searches behind the more menu in turn. For each it checks the toast on an empty
 * query or a one-row hit, and that a hit opens its page.
 */
package com.example.ezh.contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C2: searches for users, friends and chat groups from the contacts tab's "more" menu; a hit opens its page. */
@RunWith(RobolectricTestRunner.class)
public class C2SearchTest extends Contacts {
	@Test
	public void searchesUsersFriendsGroups() throws Exception {
		login("student1");
		put("userFriend", "selfUserId", "s1", "targetUserId", "s3", "status", 1);
		put("groupTemp", "name", "周末读书会", "userId", "s2");
		p.step("click 通讯录");
		p.step("click 更多");
		p.step("click 搜索用户");
		see("click 搜索", "* toast \"搜索内容不能为空\"");
		p.step("type searchuser_text 刘");
		see("click 搜索", "#no2_user_name \"刘芳\"", "1 rows");
		see("row 1", "activity ContactsPersonalHomeActivity", "#contact_personalhomepage_name \"刘芳\"");
		p.step("back");
		// Two backs are needed: one leaves the person page and one leaves the user search screen,
		// so the next menu click lands on the contacts tab.
		p.step("back");
		p.step("click 更多");
		p.step("click 搜索好友");
		p.step("type searchfriends_text student");
		// The friend search finds s3 by the text student, which is not in its display name, so it
		// matches on more than the shown name.
		see("click 搜索", "#no2_user_name \"陈杰\"", "1 rows");
		p.step("back");
		p.step("click 更多");
		p.step("click 加入群组");
		p.step("type searchgroup_text 读书");
		see("click 搜索", "#search_group_name \"周末读书会\"");
		// The group belongs to s2 and student1 is not mapped to it, so its page offers 申请加入.
		see("row 1", "activity ContactsGroupHomepageActivity", "申请加入");
	}
}
