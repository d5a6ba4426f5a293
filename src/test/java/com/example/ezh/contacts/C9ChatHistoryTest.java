/*
 * Puts one message for today through the push server and stores one record on an earlier day. It
 * then browses the history by date and deletes the earlier day's record.
 */
package com.example.ezh.contacts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C9: chat history by date: today's records, another day's, an empty day; a record is deleted for good. */
@RunWith(RobolectricTestRunner.class)
public class C9ChatHistoryTest extends Contacts {
	@Test
	public void browsesAndDeletes() throws Exception {
		login("student1");
		put("userFriend", "selfUserId", "s2", "targetUserId", "s1", "status", 1);
		call("student2", "push/privateChat", "target", "student1", "type", "-1", "content", "今天的作业是什么？");
		put("chatRecord", "userId", "s1", "targetUserId", "s2", "content", "周一记得带书", "type", 0, "addtime", "2025-03-03 08:00:00");
		p.step("click 通讯录");
		p.step("row no2_listview1 1");
		see("click 聊天记录", "#chat_record_context \"今天的作业是什么？\"", "#chat_record_user_name \"刘芳\"");
		p.step("click chat_record_date");
		p.step("date 2025-03-03");
		// Choosing the seeded day shows only its record.
		see("button OK", "#chat_record_context \"周一记得带书\"", "1 rows");
		p.step("click chat_record_date");
		p.step("date 2025-03-04");
		// A day without records shows an empty list.
		see("button OK", "0 rows");
		p.step("click chat_record_date");
		p.step("date 2025-03-03");
		p.step("button OK");
		p.step("click 删除");
		see("button 确认", "0 rows");
		// Across both users only today's record remains, so the delete removed the stored row and
		// not just the list entry.
		assertEquals(1, rows("chatRecord", "userId", "s2").size() + rows("chatRecord", "userId", "s1").size());
	}
}
