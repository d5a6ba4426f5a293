/*
 * Seeds one accepted friendship and one chat group for student1, then walks the contacts tab. Each
 * tab's list must show the seeded data, the more menu must list its entries, and list rows and
 * menu items must open their screens. Each back returns to the tab, so the next click starts from
 * there.
 */
package com.example.ezh.contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C1: the contacts tab lists friends, chat groups and classes; its "more" menu and its rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class C1ContactsTabTest extends Contacts {
	@Test
	public void listsAndOpens() throws Exception {
		login("student1");
		// The friendship row names s2 as self and s1 as target, yet s2 must still appear among
		// student1's friends.
		put("userFriend", "selfUserId", "s2", "targetUserId", "s1", "status", 1);
		String g = put("groupTemp", "name", "周末读书会", "userId", "s2");
		put("userGrouptempMapping", "userId", "s1", "groupTempId", g);
		see("click 通讯录", "#no2_user_name \"刘芳\"");
		see("click 班级", "\"软件技术1班\"", "#no2_teacher_class_usercount \"3\"");
		see("click 群组", "#no2_group_name \"周末读书会\"");
		see("row no2_listview2 1", "activity ContactsGroupHomepageActivity", "\"周末读书会\"");
		p.step("back");
		see("click 更多", "搜索好友", "搜索用户", "加入群组");
		see("click 创建群组", "activity CreatGroupActivity");
		p.step("back");
		p.step("click 更多");
		see("click 搜索好友", "activity SearchFriendsActivity");
		p.step("back");
		p.step("click 好友");
		see("row no2_listview1 1", "activity ContactsPersonalHomeActivity", "#contact_personalhomepage_name \"刘芳\"");
	}
}
