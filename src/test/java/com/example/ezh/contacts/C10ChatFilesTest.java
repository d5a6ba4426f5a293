/*
 * Sends a temporary text file from student1's chat with student2. It checks that student2's push
 * socket got the file name and that the server's chat-file record, as student2 sees it, lists the
 * file. It then opens the chat files screen, downloads through the URL handed outside the app and
 * compares bytes, and deletes the file, after which that URL must no longer download.
 */
package com.example.ezh.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.example.ezh.entity.view.PushContentContainer;

/** C10: a file sent in chat is listed for both users, downloads as sent and is deleted. */
@RunWith(RobolectricTestRunner.class)
public class C10ChatFilesTest extends Contacts {
	@Test
	public void listsDownloadsDeletes() throws Exception {
		login("student1");
		List<PushContentContainer> s2 = socket("student2");
		// The friendship is seeded before the contacts tab opens, so row 1 of its list is there to
		// click.
		put("userFriend", "selfUserId", "s2", "targetUserId", "s1", "status", 1);
		File f = new File(Files.createTempDirectory("chat").toFile(), "作业要求.txt");
		Files.write(f.toPath(), "第三章习题 1-5".getBytes("UTF-8"));
		p.step("click 通讯录");
		p.step("row no2_listview1 1");
		p.step("click 发消息");
		p.step("click 文件");
		see("pick " + f, "* toast \"上传成功！\"");
		assertEquals("作业要求.txt", nth(s2, 1).getContent());
		assertTrue(call("student2", "chat/getChatFileRecord.app", "tuserId", "s1").contains("作业要求.txt"));
		p.step("back");
		see("click 聊天文件", "#chat_file_record_name \"作业要求.txt\"", "#chat_file_record_username \"张明\"");
		String shown = p.step("click 作业要求.txt");
		// The download URL is read from the screen text; \S+ stops it at the first whitespace.
		Matcher m = Pattern.compile("outside the app: (http\\S+)").matcher(shown);
		assertTrue(shown, m.find());
		// The whole body must equal the bytes written to the temporary file, so the UTF-8 name and
		// content survive the round trip.
		assertArrayEquals(Files.readAllBytes(f.toPath()), new URL(m.group(1)).openStream().readAllBytes());
		p.step("click 删除");
		see("button 确认", "0 rows");
		// HttpURLConnection raises FileNotFoundException for a 404 or 410 answer, so reaching the
		// AssertionError means the file was still served.
		try {
			new URL(m.group(1)).openStream();
			throw new AssertionError("deleted file still downloads");
		} catch (FileNotFoundException e) {
		}
	}
}
