/*
 * Sets up a three-member group and sends from student1's group chat. It checks both other members'
 * pushes, the stored group records, and a reply injected through the push server. It then changes
 * student1's password by a server call, so the next send must be refused.
 */
package com.example.ezh.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.example.ezh.Utils.DesUtil;
import com.example.ezh.entity.view.PushContentContainer;

/** C8: group chat: every member gets a message by push; a cancelled emoticon sends nothing; a member's answer appears; a refused send is told, not shown as sent. */
@RunWith(RobolectricTestRunner.class)
public class C8GroupChatTest extends Contacts {
	@Test
	public void chatsInGroup() throws Exception {
		login("student1");
		List<PushContentContainer> s2 = socket("student2"), s3 = socket("student3");
		String g = put("groupTemp", "name", "周末读书会", "userId", "s2");
		for (String u : new String[] { "s1", "s2", "s3" })
			put("userGrouptempMapping", "userId", u, "groupTempId", g);
		p.step("click 通讯录");
		p.step("click 群组");
		p.step("row no2_listview2 1");
		see("click 发消息", "activity GroupChatActivity", "\"周末读书会\"");
		p.step("type personalchat_edit 这周读《围城》");
		see("click 发送", "#tv_chat_text \"这周读《围城》\"");
		for (List<PushContentContainer> m : List.of(s2, s3))
			assertEquals("-2 " + g + " student1:这周读《围城》", nth(m, 1).getType() + " " + nth(m, 1).getTarget() + " " + nth(m, 1).getSource() + ":" + nth(m, 1).getContent());
		p.step("click 表情");
		// Back closes the emoticon panel without a choice, so student3's second push must be the
		// emoticon picked afterwards.
		p.step("back");
		p.step("click 表情");
		p.step("click bq_0002");
		assertEquals("<e>bq_0002", nth(s3, 2).getContent());
		// Two records: the text and the chosen emoticon; the cancelled panel adds none.
		assertEquals(2, rows("groupChatRecord", "groupTempId", g).size());
		call("student3", "push/grouptemp", "source", "student3", "sourceName", "陈杰", "target", g, "targetName", "周末读书会", "type", "-2",
				"content", "好的，周六见");
		see("wait 3", "#tv_chat_text \"好的，周六见\"");
		// The password is changed by a server call the app is not part of, and the next send from
		// the app must then fail.
		call("student1", "user/modifyPassword.app", "newPassword", DesUtil.encryptRandom("654321", "321cvcxa"));
		p.step("type personalchat_edit 还有谁来？");
		String s = see("click 发送", "* toast \"发送失败\"");
		// The refused message must not appear as a sent bubble.
		assertTrue(!s.contains("#tv_chat_text \"还有谁来？\""));
	}
}
