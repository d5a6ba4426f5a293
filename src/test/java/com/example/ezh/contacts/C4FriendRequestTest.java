/*
 * Sends two friend requests to student1 through server calls and checks the notification. It
 * accepts one request and refuses the other in the personal center. It then checks each
 * requester's push and the friendship the server reports.
 */
package com.example.ezh.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.example.ezh.entity.view.PushContentContainer;

/** C4: a friend request reaches the user by push; accepting or refusing it tells the requester by push 1000. */
@RunWith(RobolectricTestRunner.class)
public class C4FriendRequestTest extends Contacts {
	@Test
	public void acceptsAndRefuses() throws Exception {
		login("student1");
		List<PushContentContainer> s2 = socket("student2"), s3 = socket("student3");
		assertEquals("1", call("student2", "user/sendFriendRequest.app", "selfUserId", "s2", "targetUserId", "s1"));
		// wait 2 gives the push time to become a notification that names the requester.
		see("wait 2", "notification \"您有新的好友申请需要处理\" \"来自：刘芳\"");
		call("student3", "user/sendFriendRequest.app", "selfUserId", "s3", "targetUserId", "s1");
		p.step("click 我的");
		// student3's request is row 1 and student2's is row 2, so the next step accepts student2
		// and the one after refuses student3.
		see("click 好友请求", "row 1", "\"陈杰\"", "row 2", "\"刘芳\"");
		see("row 2 同意", "* toast \"已通过\"", "已同意");
		see("row 1 拒绝", "* toast \"已拒绝\"");
		PushContentContainer told = nth(s2, 1);
		// Acceptance reaches the requester with status 1 in the content, and refusal with status
		// -1.
		assertTrue(told.getContent().contains("张明") && told.getContent().contains("\"status\":1"));
		assertTrue(nth(s3, 1).getContent().contains("\"status\":-1"));
		assertEquals("1", call("student2", "user/checkIsFriend.app", "tuserId", "s1"));
		// checkIsFriend answers 1 only for the accepted requester.
		assertEquals("0", call("student3", "user/checkIsFriend.app", "tuserId", "s1"));
		p.step("back");
		see("click 通讯录", "#no2_user_name \"刘芳\"");
	}
}
