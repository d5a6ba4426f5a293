/*
 * Seeds a group owned by student1 and one owned by s2, both with student1 as member. It covers the
 * owner's page (invite, application list, approval, mute) and a plain member's page (exit, apply
 * again). Later counts rest on earlier steps: the invite makes 2 members and the approval makes 3.
 */
package com.example.ezh.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.ViewGroup;

import com.example.ezh.Application.MyApplication;
import com.example.ezh.R;

/** C6: the owner invites members (each avatar shown once), refreshes the empty application list, approves an application and mutes the group; a member exits and applies again. */
@RunWith(RobolectricTestRunner.class)
public class C6GroupPageTest extends Contacts {
	@Test
	public void ownerAndMember() throws Exception {
		login("student1");
		String mine = put("groupTemp", "name", "周末读书会", "info", "每周六读一本书", "userId", "s1");
		String other = put("groupTemp", "name", "篮球队", "userId", "s2");
		put("userGrouptempMapping", "userId", "s1", "groupTempId", mine);
		put("userGrouptempMapping", "userId", "s1", "groupTempId", other);
		// Sets student1's avatar from an image file first, so the group page has an avatar to
		// draw.
		see(p, "click 我的 ; click personal_center_image ; click 从相册选择 ; pick stubs/server/files/banner/1.png", "activity MainActivity");
		p.step("click 通讯录");
		p.step("click 群组");
		see("row no2_listview2 1", "\"周末读书会\"", "\"每周六读一本书\"", "\"1人\"", "退出该群");
		// The avatar container has one direct child before the invite, and it must still have one
		// after the invite below.
		assertEquals(1, ((ViewGroup) p.activity().findViewById(R.id.contact_grouphomepage_lineyout)).getChildCount());
		see("click 邀请成员", "activity SelectUserGroup", "陈杰");
		p.step("click 刘芳");
		see("click 确定", "activity ContactsGroupHomepageActivity", "\"2人\"");
		assertEquals(1, ((ViewGroup) p.activity().findViewById(R.id.contact_grouphomepage_lineyout)).getChildCount());
		// The application list starts empty.
		see("click 入群申请", "0 rows");
		assertEquals("1", call("student3", "group/addGroup.app", "groupId", mine));
		// After student3 applies by server call, a downward drag from the top refreshes the list
		// and shows the applicant.
		see("touch msg_listview 100,0 100,300 100,600 100,900", "\"陈杰\"");
		see("click 同意", "* toast \"审核完毕\"", "已同意");
		// Three mappings: student1, the invited user and the approved applicant.
		assertEquals(3, rows("userGrouptempMapping", "groupTempId", mine).size());
		p.step("back");
		p.step("click contact_grouphomepage_messageswtch");
		// Flipping the message switch must put the group id into the blacklist_groupId set,
		// checked straight on the application object.
		assertTrue(((MyApplication) RuntimeEnvironment.getApplication()).getBlacklist_groupId().contains(mine));
		p.step("back");
		String s = see("row no2_listview2 2", "\"篮球队\"", "退出该群");
		// On a group it does not own, student1 sees the exit button but neither owner entry.
		assertTrue(!s.contains("邀请成员") && !s.contains("入群申请"));
		p.step("click 退出该群");
		see("button 确定", "* toast \"操作成功\"", "申请加入");
		p.step("click 申请加入");
		see("button 确定", "* toast \"申请成功，请等待审核结果\"");
		// Re-applying after the exit stores exactly one userGroupApply row for that group.
		assertEquals(1, rows("userGroupApply", "groupTempId", other).size());
	}
}
