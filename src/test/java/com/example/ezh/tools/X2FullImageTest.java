/*
 * Sends an image in a chat between two friends and checks that it opens from the chat history at
 * its full 640 by 240 size.
 */
package com.example.ezh.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.example.ezh.R;
import com.example.ezh.curriculum.Steps;

/** X2: an image sent in a chat opens full size from the chat history. */
public class X2FullImageTest extends Steps {
	@Test
	public void showsChatImage() throws Exception {
		login("student1");
		// A friendship record with status 1 puts student2 in student1's contacts.
		put("userFriend", "selfUserId", "s2", "targetUserId", "s1", "status", 1);
		see("click 通讯录 ; row no2_listview1 1 ; click 发消息 ; click 相册 ; pick stubs/server/files/banner/1.png", "activity ChatActivity");
		see("back ; click 聊天记录 ; click [点击查看图片]", "activity ShowImageActivity");
		// The full image is checked at the file's own 640 by 240 size.
		Bitmap b = ((BitmapDrawable) ((ImageView) p.activity().findViewById(R.id.imageView)).getDrawable()).getBitmap();
		assertEquals(640, b.getWidth());
		assertEquals(240, b.getHeight());
	}
}
