/*
 * Opens a private chat with a seeded friend whose push socket is online. It sends text, an
 * emoticon and an album image, and checks each push student2 receives, in order. It then injects
 * student2's reply through the push server and waits for it on screen.
 */
package com.example.ezh.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.view.PushContentContainer;

/** C7: private chat: text, an emoticon and an image reach the friend by push; the friend's answer appears. */
@RunWith(RobolectricTestRunner.class)
public class C7PrivateChatTest extends Contacts {
	@Test
	public void chatsWithFriend() throws Exception {
		login("student1");
		List<PushContentContainer> s2 = socket("student2");
		put("userFriend", "selfUserId", "s2", "targetUserId", "s1", "status", 1);
		p.step("click 通讯录");
		p.step("row no2_listview1 1");
		// student2's socket is connected, so the chat header must not report the friend as
		// offline.
		assertFalse(see("click 发消息", "activity ChatActivity", "\"刘芳\"").contains("对方不在线"));
		p.step("type personalchat_edit 明天几点集合？");
		see("click 发送", "#tv_chat_text \"明天几点集合？\"");
		PushContentContainer got = nth(s2, 1);
		// Type -1 matches the private-chat pushes, and the source is the sender's account, not the
		// display name.
		assertEquals("-1 student1:明天几点集合？", got.getType() + " " + got.getSource() + ":" + got.getContent());
		p.step("click 表情");
		p.step("click bq_0003");
		p.step("click 相册");
		p.step("pick stubs/server/files/banner/1.png");
		assertEquals("<e>bq_0003", nth(s2, 2).getContent());
		String img = nth(s2, 3).getContent();
		assertTrue(img.startsWith("<img>/image/getimg.app?url=/chatImage/"));
		// substring(5) drops the five-character <img> prefix and leaves the server path; fetching
		// that path from the domain must return a non-empty body.
		assertTrue(new URL(URLUtil.getDomainName() + img.substring(5)).openStream().readAllBytes().length > 0);
		call("student2", "push/privateChat", "source", "student2", "sourceName", "刘芳", "target", "student1", "targetName", "张明",
				"type", "-1", "content", "八点，校门口");
		see("wait 3", "#tv_chat_text \"八点，校门口\"");
	}
}
