/*
 * Robolectric tests that drive the app's main screens through a Phone that replays text steps and
 * returns the resulting screen as text. They check tab selection, the home banner and message
 * list, the per-day message history, notification settings and the resource library. Each test
 * logs in, creates server-side records or pushes with call, put, add or Push.send, waits, then
 * asserts on that screen text, the current activity and its intent, and the notifications that
 * Robolectric's NotificationManager shadow recorded. The phone field holds the state the tests
 * share, and the @After method stops it.
 */
package com.example.ezh.home;

import static com.example.ezh.AppSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ezh.Fragment.NO3FragmentS;
import com.example.ezh.Fragment.NO3FragmentT;
import com.example.ezh.R;
import com.example.ezh.Application.MyApplication;
import com.example.ezh.leave.StudentLeaveActivity;
import com.example.ezh.Utils.URLUtil;
import com.google.gson.Gson;

import ezhstub.Phone;
import ezhstub.Push;
import ezhstub.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H1-H5: the main tabs, the home screen, the message history, push notifications and the resource library. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Not final, because homeShowsTheBannerAndOpensEachPushedMessage replaces it with a fresh
	 * Phone mid-test.
	 */
	private Phone phone = new Phone();

	@After
	public void stop() throws Exception {
		// Stops whichever Phone the field holds at the end, including a replacement made during
		// the test.
		phone.stop();
	}

	@Test
	public void tabsFollowTheUserType() throws Exception {
		login(phone, "parent1");
		// A parent lands on the first tab, index 0.
		assertTab(0);
		assertTrue(phone.step("click 我的").contains("孩子的任务"));
		assertTab(2);
		// The fragment in R.id.content depends on the user type: NO3FragmentS for this parent, and
		// NO3FragmentT for the teacher checked below.
		assertEquals(NO3FragmentS.class, phone.activity().getFragmentManager().findFragmentById(R.id.content).getClass());
		// Logging out returns to the login screen, so the next login starts from there.
		phone.step("click 设置");
		phone.step("click 退出登录");
		phone.step("button 确定");
		login(phone, "teacher1");
		assertTrue(phone.step("click 我的").contains("任务管理"));
		assertEquals(NO3FragmentT.class, phone.activity().getFragmentManager().findFragmentById(R.id.content).getClass());
		// For a teacher the 资源 tab opens the resource library and becomes tab 3.
		assertTrue(phone.step("click 资源").contains("资源库"));
		assertTab(3);
	}

	@Test
	public void homeShowsTheBannerAndOpensEachPushedMessage() throws Exception {
		login(phone, "student1");
		phone.stop(); // the app starts again and logs in by itself
		((MyApplication) RuntimeEnvironment.getApplication()).setUser(null);
		(phone = new Phone()).start();
		ViewPager banner = (ViewPager) phone.activity().findViewById(R.id.viewpager);
		// The banner has two pages, and the ll container on its first page holds two children.
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) banner.getChildAt(0).findViewById(R.id.ll)).getChildCount());
		assertTrue(((ImageView) banner.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
		// With no input for 8 seconds the banner moves on by itself to page 1.
		phone.step("wait 8");
		assertEquals(1, banner.getCurrentItem());
		assertTrue(phone.step("click image").contains("outside the app: http://www.example.com/news/1"));
		// Each server call below pushes one message to student1: a notice, a task, a roll call and
		// then the examined leave.
		call("teacher1", "notice/addNotice.app", "title", "开会", "noticeContent", "周五开会", "noticeContentBrief", "周五开会", "userIds", "[\"s1\"]");
		call("teacher1", "task/addTask.app", "name", "作业一", "content", "第一章", "endTimeSTR", "2099-01-01 12:00:00", "groupId", "g1");
		call("teacher1", "attendance/addRollCall.app", "groupId", "g1", "curriculumId", "c1", "rollCallContext", "点名", "latitude", "23.1", "longitude", "113.3");
		call("student1", "leave/addLeave.app", "type", "0", "startTimestr", "2099-01-01 08:00", "endTimestr", "2099-01-01 12:00", "reason", "看病");
		// id finds the leave record by its reason so the examine call can name it.
		call("teacher1", "leave/examineLeave.app", "id", id("leave", "reason", "看病"), "status", "1", "remark", "");
		phone.step("wait 2");
		// The notification at index 0 comes from the examined leave, and its intent targets
		// StudentLeaveActivity.
		assertEquals(StudentLeaveActivity.class.getName(), shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		call("teacher1", "user/sendFriendRequest.app", "selfUserId", "t1", "targetUserId", "s1");
		call("teacher1", "push/privateChat", "target", "student1", "content", "你好");
		call("teacher1", "group/createGroup.app", "name", "兴趣组");
		String group = id("groupTemp", "name", "兴趣组");
		call("teacher1", "group/invitationUsers.app", "id", group, "userIds", "[\"s1\"]");
		call("teacher1", "push/grouptemp", "target", group, "content", "大家好");
		// Store is read inside its class lock here, as in the other direct pushes in these tests.
		synchronized (Store.class) { // a fence alarm about student2, as the server's fence check sends it to a teacher
			Push.send("s1", Push.box(20, Store.get("user", "s2"), "teacher1", "王老师", "校外"));
		}
		phone.step("wait 3");
		// Switching to 通讯录 and back to 首页 shows the home list again after the pushes have arrived.
		phone.step("click 通讯录");
		phone.step("click 首页");
		// The expected targets in row order run from the newest message to the oldest. Row 1 is
		// the fence alarm about student2, sent last, and row 8 is the notice, sent first. Each
		// entry gives the activity's simple name and, optionally, an extras key and a text that
		// the extra must contain.
		String[][] opens = { { "ContactsPersonalHomeActivity", "account", "student2" }, { "ContactsGroupHomepageActivity", "id", group },
				{ "ContactsPersonalHomeActivity", "account", "teacher1" }, { "MyFriendRequestActivity" }, { "StudentLeaveActivity" },
				{ "ShowRollCallActivity", "id", id("rollCall", "rollCallContext", "点名") },
				{ "ShowTaskActivityStudent", "task", id("task", "name", "作业一") },
				{ "ShowNoticeActivity", "id", id("notice", "title", "开会") } };
		for (int i = 0; i < opens.length; i++) {
			// Rows are numbered from 1.
			phone.step("row msg_listview " + (i + 1));
			Activity a = phone.activity();
			assertEquals(opens[i][0], a.getClass().getSimpleName());
			if (opens[i].length > 1)
				assertTrue(new Gson().toJson(a.getIntent().getExtras().get(opens[i][1])).contains(opens[i][2]));
			// Back returns to the home list before the next row is opened.
			phone.step("back");
		}
	}

	@Test
	public void historyChoosesAndDeletesADay() throws Exception {
		login(phone, "student1");
		call("teacher1", "push/privateChat", "target", "student1", "content", "今天好");
		phone.step("wait 2"); // the push reaches the phone's socket after the call returns
		Properties old = new Properties(); // the log of a day the user had the app before
		old.put("data", "[{\"text\":\"那天好\",\"title\":\"王老师:\",\"contentContainer\":{\"source\":\"teacher1\",\"type\":-1}}]");
		// The file name carries the day as yyyyMMdd, so 20240105 here appears as 2024-01-05 in the
		// date chooser.
		old.store(new FileOutputStream(new File(phone.activity().getCacheDir(), "messagemodel20240105.properties")), null);
		// History opens on today's messages.
		assertTrue(phone.step("click 历史消息 >").contains("#msg_content \"今天好"));
		assertTrue(phone.step("click 选择日期").contains("2024-01-05"));
		String day = phone.step("click 2024-01-05");
		// After that day is chosen, only its message is listed.
		assertTrue(day.contains("#msg_content \"那天好") && !day.contains("#msg_content \"今天好"));
		phone.step("click 删除");
		// 删除 and then 确认 remove that day's message from the list.
		assertTrue(!phone.step("button 确认").contains("那天好"));
		phone.step("click 选择日期");
		// 删除 on the date chooser empties it, so neither today nor 2024-01-05 stays listed.
		String days = phone.step("click 删除");
		assertTrue(!days.contains(today("yyyy-MM-dd")) && !days.contains("2024-01-05"));
		// Today's log file is gone too, under the same messagemodel plus yyyyMMdd name used above.
		assertTrue(!new File(phone.activity().getCacheDir(), "messagemodel" + today("yyyyMMdd") + ".properties").exists());
	}

	@Test
	public void pushShowsNotificationsAsSetAndLogsThem() throws Exception {
		login(phone, "student2");
		call("teacher1", "group/createGroup.app", "name", "兴趣组");
		String group = id("groupTemp", "name", "兴趣组");
		call("teacher1", "group/invitationUsers.app", "id", group, "userIds", "[\"s2\"]");
		call("teacher1", "push/grouptemp", "target", group, "content", "第一条");
		phone.step("wait 2");
		// Index 0 is the notification for the group message just sent.
		Notification n = notifications().get(0);
		assertEquals("兴趣组", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// With the default settings the notification has both sound and vibration.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		// Its content intent carries the group id under the extra id.
		assertEquals(group, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("id"));
		phone.step("click 我的");
		phone.step("click 设置");
		// Turns off the voice setting, so later notifications have only vibration, as asserted
		// below.
		phone.step("click setting_check_witch_voice");
		phone.step("back");
		phone.step("click 首页");
		// Row 1 is this group's message. Its home page's message switch is toggled so the group's
		// next message, 静音的, is not shown.
		phone.step("row msg_listview 1");
		phone.step("click contact_grouphomepage_messageswtch");
		phone.step("click 发消息");
		phone.step("back");
		phone.step("back");
		call("teacher1", "push/grouptemp", "target", group, "content", "静音的");
		String second = "第二条" + "很长的一段话".repeat(300); // longer than one read of the socket
		// 第二条 plus 300 copies of a six-character phrase is 1803 characters, so the notification
		// keeps only its first 1024.
		String shown = second.substring(0, 1024); // what a notification keeps of it
		call("teacher1", "push/privateChat", "target", "student2", "content", second);
		String home = phone.step("wait 2");
		// The home list shows the whole long text and leaves out the muted group message.
		assertTrue(home.contains("#msg_content \"" + second + "\"") && !home.contains("静音的"));
		n = notifications().get(0);
		assertEquals(shown, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		phone.step("click 我的");
		phone.step("click 设置");
		// Turns off receiving, so the third message adds no new notification and index 0 still
		// holds the cut second one.
		phone.step("click setting_check_witch_receive");
		phone.step("back");
		call("teacher1", "push/privateChat", "target", "student2", "content", "第三条");
		phone.step("wait 2");
		assertEquals(shown, notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		synchronized (Store.class) { // a notice and a task the server no longer has
			// Box type 0 is a notice and type 10 is a task. Their ids n-gone and t-gone match no
			// record, and the app must survive them.
			Push.send("s2", Push.box(0, Store.get("user", "t1"), "student2", "张同学", "n-gone"));
			Push.send("s2", Push.box(10, Store.get("user", "t1"), "student2", "张同学", "t-gone"));
		}
		assertTrue(!phone.step("wait 2").contains("crash"));
		String log = phone.step("click 历史消息");
		// The history logs all three messages, including the one sent with receiving off, but not
		// the muted group message.
		assertTrue(log.contains("#msg_content \"第一条") && log.contains("#msg_content \"第二条") && log.contains("#msg_content \"第三条") && !log.contains("静音的"));
	}

	@Test
	public void resourcesAreListedByTypeAndOpen() throws Exception {
		login(phone, "student3");
		String library = phone.step("click 资源");
		// Type headings come in order with their items between them, so SQL练习题 falls after 学习资料
		// and before 实训指导.
		assertTrue(library.indexOf("学习资料") < library.indexOf("SQL练习题") && library.indexOf("SQL练习题") < library.indexOf("实训指导"));
		String group = phone.step("click 学习资料");
		// A type's own screen lists only its resources.
		assertTrue(group.contains("Java入门讲义") && group.contains("SQL练习题") && !group.contains("网店运营实训"));
		phone.step("back");
		phone.step("click 学习资料"); // the thumbnails now come from the cache the first visit wrote
		ImageView thumbnail = (ImageView) ((android.widget.ListView) phone.activity().findViewById(R.id.listview_resourcecenter)).getChildAt(0).findViewById(R.id.no2_user_image);
		// A created-from resource id of -1 means the thumbnail was not made from an app resource.
		assertEquals(-1, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		phone.step("click SQL练习题");
		// The web view loads the resource's relative url with the domain name in front.
		assertEquals(URLUtil.getDomainName() + "/res/2.html", shadowOf((android.webkit.WebView) phone.activity().findViewById(R.id.webview_showresourcedetails)).getLastLoadedUrl());
		phone.step("back");
		phone.step("back");
		phone.step("click 网店运营实训");
		// The 网店运营实训 resource opens an activity whose url extra stays relative.
		assertEquals("/res/3.html", phone.activity().getIntent().getStringExtra("url"));
		phone.step("back");
		put("resource", "id", "r4", "name", "Python讲义", "headImageUrl", "/image/getimg.app?url=/banner/1.png", "url", "/res/4.html");
		put("resource", "id", "r5", "name", "第一课课件", "headImageUrl", "/image/getimg.app?url=/banner/2.png", "url", "/res/5.html");
		put("resourceType", "id", "rt3", "name", "课件");
		// r4 joins the existing type rt1, and r5 the new type rt3.
		put("resourceTypeMapping", "resourceId", "r4", "resourceTypeId", "rt1"); // after a mapping of another type
		put("resourceTypeMapping", "resourceId", "r5", "resourceTypeId", "rt3");
		phone.step("click 首页");
		library = phone.step("click 资源");
		// The new heading 课件 follows 实训指导, and 学习资料 appears once, so r4 joined its group instead
		// of adding a second heading.
		assertTrue(library, library.indexOf("实训指导") < library.indexOf("课件") && library.indexOf("学习资料") == library.lastIndexOf("学习资料"));
		// Python讲义 sits under 学习资料, before 实训指导.
		assertTrue(library, library.indexOf("Python讲义") < library.indexOf("实训指导") && library.contains("第一课课件"));
	}

	@Test
	public void aRowFarDownALongResourceListOpensItsOwnResource() throws Exception {
		login(phone, "student3");
		for (int i = 1; i <= 40; i++)
			add("resourceTypeMapping", "resourceId", put("resource", "name", "讲义" + i, "url", "/res/j" + i + ".html"), "resourceTypeId", "rt1");
		phone.step("click 资源");
		phone.step("click 学习资料");
		// Two rows come before the added ones, so row 42 opens 讲义40 and row 21 opens 讲义19.
		phone.step("row listview_resourcecenter 42");
		assertEquals("/res/j40.html", phone.activity().getIntent().getStringExtra("url"));
		phone.step("back");
		phone.step("row listview_resourcecenter 21"); // the rows the top of the list showed are used again here
		assertEquals("/res/j19.html", phone.activity().getIntent().getStringExtra("url"));
	}

	/** The tab shown selected: its icon and blue text, the others grey. */
	private void assertTab(int index) {
		LinearLayout tabs = (LinearLayout) phone.activity().findViewById(R.id.menu_container);
		// The selected icon for each tab, in tab order.
		int[] selected = { R.drawable.icon_news_pre, R.drawable.icon_addresslist_pre, R.drawable.icon_mine_pre, R.drawable.icon_resource_pre };
		for (int i = 0; i < 4; i++) {
			// Each tab is a RelativeLayout whose first child is a LinearLayout holding the icon
			// and then the label.
			LinearLayout tab = (LinearLayout) ((RelativeLayout) tabs.getChildAt(i)).getChildAt(0);
			assertEquals(i == index, shadowOf(((ImageView) tab.getChildAt(0)).getDrawable()).getCreatedFromResId() == selected[i]);
			// Labels are 0xFF459BE8 when selected and 0xFF929292 otherwise.
			assertEquals(i == index ? 0xFF459BE8 : 0xFF929292, ((TextView) tab.getChildAt(1)).getCurrentTextColor());
		}
	}

	private List<Notification> notifications() {
		// Every notification posted so far, as Robolectric's NotificationManager shadow keeps
		// them.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String id(String table, String field, String value) {
		// The id of the record in table whose field equals value.
		return Store.id(find(table, field, value));
	}

	private static String today(String format) {
		// The current date in the default time zone and locale, used to build the names of today's
		// history.
		return new SimpleDateFormat(format).format(new Date());
	}
}
