/*
 * Tests a teacher's electronic fences and practice stations on one phone, seeding the server store
 * directly with add before logging in. Helpers build a station with its members, a fence, and a
 * binding of fence, station and student. steps runs semicolon-separated phone steps and returns
 * the last screen's text, which the tests match with contains or a regex. Some tests log in twice
 * on the same phone, and one sets the baidu.location property, which stop clears.
 */
package com.example.ezh.fence;

import static com.example.ezh.AppSteps.add;
import static com.example.ezh.AppSteps.next;
import static com.example.ezh.AppSteps.online;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.example.ezh.AppSteps;
import com.example.ezh.R;
import com.example.ezh.entity.view.PushContentContainer;
import com.google.gson.JsonObject;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ezhstub.Phone;
import ezhstub.Store;

/** Jobs F1-F11: a teacher's electronic fences and practice stations, the students' locations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FenceTest {
	/**
	 * JUnit makes a new test instance per test method, so each test gets its own phone.
	 */
	private final Phone phone = new Phone();

	@After
	public void stop() throws Exception {
		phone.stop();
		// Cleared here so a location set by one test does not carry into the next.
		System.clearProperty("baidu.location");
	}

	/** Runs the steps (separated by ";") and returns the last screen. */
	private String steps(String steps) throws Exception {
		String screen = null;
		// Splits on ';' only, and each piece goes to phone.step unchanged; an empty steps string
		// still runs one empty step, because "".split(";") yields one element.
		for (String s : steps.split(";"))
			screen = phone.step(s);
		return screen;
	}

	private String login(String account, String more) throws Exception {
		// The personal center is opened first, so every more string starts from there.
		AppSteps.login(phone, account);
		return steps("click 我的;" + more);
	}

	/** The teacher's station at 第一实训站 (area 500 m) with the students as members. */
	private static JsonObject station(String teacher, String name, String... students) {
		// Every station gets the same address, coordinates and 500 m area, and userCount is the
		// number of members passed in; two students give 2.
		JsonObject st = add("practiceStation", "userId", teacher, "practiceStationName", name, "address", "广东省广州市越秀区北京路50号 第一实训站",
				"latitude", "23.1298", "longitude", "113.2684", "area", "500", "describeInfo", "前台实习", "userCount", students.length);
		for (String s : students)
			add("userPracticeStationMapping", "practiceStationId", Store.id(st), "userId", s);
		return st;
	}

	private static JsonObject fence(String teacher, String name, String from, String to) {
		// Status 1 is what the fence list shows as 已开启.
		return add("electronicFence", "userId", teacher, "electronicFenceName", name, "startTime", from, "endTime", to, "status", 1);
	}

	private static void bind(JsonObject fence, JsonObject station, String student) {
		add("userElectronicFenceMapping", "electronicFenceId", Store.id(fence), "practiceStationId", Store.id(station), "userId", student);
	}

	@Test
	public void fenceHomeListsFencesAndStationMembersWithTheirFence() throws Exception {
		phone.start();
		bind(fence("t1", "白天围栏", "8:0", "18:0"), station("t1", "第一实训站", "s1", "s2"), "s1");
		String s = login("teacher1", "click 电子围栏");
		assertTrue(s, s.contains("白天围栏") && s.contains("8:0") && s.contains("已开启"));
		s = steps("click 我的设置");
		// (?s) lets .* span lines, so the regex fixes the order: the station, then the bound
		// student with the fence, then the unbound student with 未设置围栏.
		assertTrue(s, s.matches("(?s).*第一实训站.*张明.*白天围栏.*刘芳.*未设置围栏.*"));
	}

	@Test
	public void teacherAddsFenceWithItsHours() throws Exception {
		phone.start();
		String s = login("teacher1", "click 电子围栏;click 添加电子围栏;type add_electronic_fence_name 实习围栏;type add_electronic_fence_area 300;"
				+ "click 开始时间：;time 7:30;button 确定;click 结束时间：;time 17:00;button 确定;click 添加");
		// Times are shown with unpadded minutes, so 17:00 appears as 17:0.
		assertTrue(s, s.contains("ElectronicFenceActivity") && s.contains("实习围栏") && s.contains("7:30") && s.contains("17:0"));
	}

	@Test
	public void teacherRenamesSwitchesOffAndDeletesFence() throws Exception {
		phone.start();
		fence("t1", "白天围栏", "8:0", "18:0");
		String s = login("teacher1", "click 电子围栏;row 1;type show_electronic_fence_name 夜间围栏;click show_electronic_fence_status;click 保存");
		// The saved name must replace the old one, and the status toggle turns 已开启 into 已关闭.
		assertTrue(s, s.contains("夜间围栏") && s.contains("已关闭") && !s.contains("白天围栏"));
		s = steps("row 1;click 删除;button 确定");
		assertTrue(s, s.contains("ListView #listview 0 rows"));
	}

	@Test
	public void teacherBindsFenceToStudentAtStation() throws Exception {
		phone.start();
		fence("t1", "白天围栏", "8:0", "18:0");
		station("t1", "第一实训站", "s1");
		// Row 2 of the expandable list selects the station's member, and row 1 then picks the
		// fence for that member.
		String s = login("teacher1", "click 电子围栏;click 我的设置;row expandableListView 2;row 1;click 我的设置");
		assertTrue(s, s.contains("ElectronicFenceActivity") && s.matches("(?s).*张明.*白天围栏.*"));
	}

	@Test
	public void studentsPhoneOutsideTheAreaInFenceHoursAlarmsTheTeacher() throws Exception {
		phone.start();
		// The fence runs from 0:0 to 23:59, so the test's clock falls inside its hours.
		bind(fence("t1", "全天围栏", "0:0", "23:59"), station("t1", "第一实训站", "s1"), "s1");
		try (Socket teacher1 = online("teacher1")) {
			login("student1", "wait 1");
			// next reads the teacher's next push, which must be type 20 with student1 as source
			// and that student's display name.
			PushContentContainer push = next(teacher1);
			assertTrue(push.getType() == 20 && "student1".equals(push.getSource()) && "张明".equals(push.getSourceName()));
		}
	}

	@Test
	public void teacherListsOwnStations() throws Exception {
		phone.start();
		station("t1", "第一实训站", "s1", "s2");
		station("t2", "第二实训站", "s4");
		String s = login("teacher1", "click 实习点管理");
		// "2" is t1's station member count, and t2's station must not appear.
		assertTrue(s, s.contains("添加实习点") && s.contains("第一实训站") && s.contains("\"2\"") && !s.contains("第二实训站"));
	}

	@Test
	public void stationListLoadsTheNextPageWhenScrolledToItsEnd() throws Exception {
		phone.start();
		for (int i = 1; i <= 25; i++)
			station("t1", "实训站" + i);
		String s = login("teacher1", "click 实习点管理");
		View list = phone.activity().findViewById(R.id.listview);
		int x = list.getWidth() / 2, y = list.getHeight() - 5;
		for (int i = 0; i < 3; i++)
			s = steps("touch listview " + x + "," + y + " " + x + "," + (y - 100) + " " + x + "," + (y - 200) + " " + x + "," + 5);
		// Matches a row count whose text begins with 2, such as 20 or 25.
		assertTrue(s, s.contains("ListView #listview 2"));
	}

	@Test
	public void teacherAddsStationAtPointPickedInCityAndDraggedOnMap() throws Exception {
		phone.start();
		login("teacher1", "click 实习点管理;click 添加实习点;type add_practice_station_name 天河北路实训站;click 在地图上选择位置;"
				+ "click 选择城市;row bbk_province 3;row bbk_city 1;click 确定;click 切换位置;click 切换位置");
		View map = phone.activity().findViewById(R.id.bmapView);
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		// A tap at the map centre must resolve to the place shown there.
		String s = steps("touch bmapView " + x + "," + y);
		assertTrue(s, s.contains("示范职业学校"));
		// Dragging from the centre 66 px right and 36 px up moves the point, and confirming must
		// fill in the station name at that point and a latitude beginning 23.15.
		s = steps("touch bmapView " + x + "," + y + " " + (x + 66) + "," + (y - 36) + ";click 确定");
		assertTrue(s, s.contains("第三实训站") && s.contains("23.15"));
		s = steps("type add_practice_station_area 500;type add_practice_station_describeInfo 物流实习;click 添加");
		assertTrue(s, s.contains("添加成功！") && s.contains("天河北路实训站"));
	}

	@Test
	public void stationDetailAndStationOnTheMap() throws Exception {
		phone.start();
		station("t1", "第一实训站", "s1");
		String s = login("teacher1", "click 实习点管理;row 1");
		assertTrue(s, s.contains("北京路50号") && s.contains("前台实习") && s.contains("\"500\"") && s.contains("今日考勤"));
		s = steps("click 位置");
		// Viewing a station shows its seeded point as a marker and no city picker, unlike adding
		// one.
		assertTrue(s, s.contains("marker 23.1298,113.2684") && !s.contains("选择城市"));
		s = steps("type enter_city 广州;type enter_address 新港中路;click 搜索");
		// The city-and-address search must recentre the map on the found point.
		assertTrue(s, s.contains("centre 23.1066,113.3245"));
	}

	@Test
	public void teacherAddsAndRemovesStationMembers() throws Exception {
		phone.start();
		station("t1", "第一实训站");
		// Rows 2 and 3 of the expandable list are picked together with the names expected on them.
		String s = login("teacher1", "click 实习点管理;row 1;click 成员;click 添加成员;row expandableListView 2 张明;row expandableListView 3 刘芳;click 确定");
		assertTrue(s, s.contains("practice_station_user_count \"2\"") && s.contains("张明") && s.contains("刘芳"));
		// Swiping row 1 reveals 删除; after confirming, only the other member is left and the count
		// drops to 1.
		s = steps("row practice_station_user_swipe_list_view 1 删除;button 确定");
		assertTrue(s, s.contains("practice_station_user_count \"1\"") && !s.contains("张明") && s.contains("刘芳"));
	}

	@Test
	public void todaysAttendanceFromLatestLocationsAndLeave() throws Exception {
		phone.start();
		station("t1", "第一实训站", "s1", "s2", "s3", "s4");
		// About 65 m from the station (0.0002° north is about 22 m and 0.0006° east about 61 m),
		// well inside its 500 m area.
		add("location", "userId", "s1", "latitude", 23.1300, "longitude", 113.2690, "address", "北京路52号");
		// Over 6 km east of the station (0.0628° of longitude is about 6.4 km at this latitude),
		// so outside its area.
		add("location", "userId", "s2", "latitude", 23.1379, "longitude", 113.3312, "address", "天河路100号");
		// The date part of the store's clock, so the leave covers the whole test day.
		String today = Store.now().substring(0, 10);
		add("leave", "userId", "s3", "startTime", today + " 00:00", "endTime", today + " 23:59", "status", 1);
		String s = login("teacher1", "click 实习点管理;row 1;click 今日考勤");
		// s4 has neither a location nor a leave, so it must show 无定位.
		assertTrue(s, s.matches("(?s).*张明.*在实习点.*北京路52号.*刘芳.*不在实习点.*天河路100号.*陈杰.*请假.*赵丽.*无定位.*"));
	}

	@Test
	public void teacherSeesOnTheMapWhereTheStudentsPhoneLastWas() throws Exception {
		// Set before start, so the phone reports this point as its location.
		System.setProperty("baidu.location", "23.1066,113.3245,广东省广州市海珠区新港中路200号 第二实训站");
		phone.start();
		station("t1", "第一实训站", "s1");
		login("student1", "click 设置;click 退出登录;button 确定");
		String s = login("teacher1", "click 实习点管理;row 1;click 成员;row practice_station_user_swipe_list_view 1 张明;click 查看位置;wait 1");
		assertTrue(s, s.contains("ShowUserLocation") && s.contains("marker 23.1066,113.3245") && !s.contains("选择城市") && !s.contains("搜索"));
		// Exactly one marker is drawn: the first and last index of "marker " coincide.
		assertTrue(s, s.indexOf("marker ") == s.lastIndexOf("marker "));
		steps("back");
		// After leaving the map screen, no receiver for the "network error" action may remain
		// registered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("network error")).isEmpty());
	}
}
