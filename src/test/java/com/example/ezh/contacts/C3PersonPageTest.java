/*
 * Opens a friend's page from the contacts tab and checks its chat, history and file buttons. It
 * then deletes the friend and sends a friend request from the same row. student2's push socket
 * must receive that request, and a repeated request must be refused.
 */
package com.example.ezh.contacts;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.example.ezh.entity.view.PushContentContainer;

/** C3: a friend's page opens the chat, history and files and removes the friend; a non-friend gets a friend request. */
@RunWith(RobolectricTestRunner.class)
public class C3PersonPageTest extends Contacts {
	@Test
	public void removesAndAddsFriend() throws Exception {
		login("student1");
		List<PushContentContainer> s2 = socket("student2");
		put("userFriend", "selfUserId", "s2", "targetUserId", "s1", "status", 1);
		p.step("click 通讯录");
		see("row no2_listview1 1", "#contact_personalhomepage_name \"刘芳\"", "#contact_personalhomepage_sex \"女\"", "删除好友", "#contact_personalhomepage_sendmessage ");
		see("click 发消息", "activity ChatActivity");
		p.step("back");
		see("click 聊天记录", "activity ChatRecordActivity");
		p.step("back");
		see("click 聊天文件", "activity ChatFileRecordActivity");
		p.step("back");
		p.step("click 删除好友");
		see("button 确认", "* toast \"已成功删除好友\"");
		// Deleting must leave no userFriend row with status 1, so the friendship is gone on the
		// server and not only on screen.
		assertTrue(rows("userFriend", "status", 1).isEmpty());
		p.step("back");
		see("row no2_listview1 1", "加为好友");
		see("click 发消息", "* toast \"请先将对方价位好友\"");
		see("click 加为好友", "* toast \"已发送好友请求，等待对方回应\"");
		// The first push to student2 carries student1's display name; nth returns null after 10 s
		// without it, and the call on null fails the test here.
		assertTrue(nth(s2, 1).getContent().contains("张明"));
		// A second request while the first is pending only gets a different toast.
		see("click 加为好友", "* toast \"已发送过好友请求，请等待对方回应\"");
	}
}
