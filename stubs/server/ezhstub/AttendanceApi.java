// Stand-in server for tests and local runs: roll calls, attendance records, leave and the station attendance statistics.
package ezhstub;

import static ezhstub.StandInServer.on;
import static ezhstub.Store.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * rollCall {teacherUserId, groupId, curriculumId, rollCallContext, latitude, longitude, endtime (none while it runs)};
 * beOutOnDuty, a sign {rollCallId, userId, latitude, longitude, address}; absenceFromDuty {rollCallId, userId}, made when
 * a roll call ends for each student of the class who neither signed nor has approved leave covering its start;
 * leave {userId, type, startTime, endTime ("yyyy-MM-dd HH:mm"), reason, status 0/1/-1, statusSTR, remark}.
 * A student's teachers own the student's classes (group.userId); a guardian sees the leave of his student.
 */
class AttendanceApi {
	static void routes() {
		on("curriculum/getCurrentCurriculum.app", r -> {
			Calendar c = Calendar.getInstance();
			String day = String.valueOf((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
			int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
			for (JsonObject m : t("groupCurriculumMapping")) {
				List<String> days = Arrays.asList(s(m, "weekArrays").split(","));
				if (id(r.me()).equals(s(get("curriculum", s(m, "curriculumId")), "teacherUserId")) && (days.contains(day) || day.equals("7") && days.contains("0"))
						&& minutes(s(m, "startHour")) <= now && now <= minutes(s(m, "endHour"))) {
					JsonObject o = join(m, "group", "group");
					o.add("curriculum", get("curriculum", s(m, "curriculumId")));
					return o;
				}
			}
			return "null";
		});
		on("curriculum/getCurriculum.app", r -> where("curriculum", "teacherUserId", id(r.me())));
		on("group/getALLGroup.app", r -> {
			r.me();
			return t("group");
		});
		on("attendance/addRollCall.app", r -> {
			JsonObject g = get("group", r.p("groupId"));
			if (!"1".equals(s(r.me(), "type")) || g == null || get("curriculum", r.p("curriculumId")) == null)
				throw new Req.No("请选择课程和班级");
			JsonObject rc = add("rollCall", row("teacherUserId", id(r.me()), "groupId", id(g), "curriculumId", r.p("curriculumId"),
					"rollCallContext", r.p("rollCallContext"), "latitude", r.p("latitude"), "longitude", r.p("longitude")));
			for (String u : students(rc))
				Push.send(u, Push.box(30, r.me(), id(g), s(g, "name"), id(rc)));
			return rollCall(rc, null);
		});
		on("attendance/getRollCallById.app", r -> rollCall(called(r, r.p("id")), null));
		on("attendance/endRollCall.app", r -> {
			JsonObject rc = called(r, r.p("id"));
			if (!id(r.me()).equals(s(rc, "teacherUserId")))
				throw new Req.No("只有发起点名的老师能结束点名");
			if (s(rc, "endtime") == null) {
				rc.addProperty("endtime", now());
				for (String u : students(rc))
					if (of("beOutOnDuty", id(rc), u) == null && onLeave(u, s(rc, "addtime"), s(rc, "addtime")).isEmpty())
						add("absenceFromDuty", row("rollCallId", id(rc), "userId", u));
			}
			return rollCall(rc, null);
		});
		on("attendance/getTeacherRollCall.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject rc : where("rollCall", "teacherUserId", id(r.me())))
				l.add(rollCall(rc, null));
			return r.page(l);
		});
		on("attendance/getStudentRollCall.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : where("userGroupMapping", "userId", id(r.me())))
				for (JsonObject rc : where("rollCall", "groupId", s(m, "groupId")))
					l.add(rollCall(rc, id(r.me())));
			return r.page(l);
		});
		on("attendance/signRollCall.app", r -> {
			JsonObject rc = called(r, r.p("rollCallId"));
			if (!students(rc).contains(id(r.me())))
				throw new Req.No("你不在点名的班级中");
			if (s(rc, "endtime") != null)
				throw new Req.No("点名已结束");
			if (of("beOutOnDuty", id(rc), id(r.me())) != null)
				throw new Req.No("已签到");
			add("beOutOnDuty", row("rollCallId", id(rc), "userId", id(r.me()), "latitude", r.p("latitude"), "longitude", r.p("longitude"), "address", r.p("address")));
			return "1";
		});
		on("attendance/getBeOutOnDutyByCollCall.app", r -> users(where("beOutOnDuty", "rollCallId", id(called(r, r.p("id"))))));
		on("attendance/getAbsenceFromDutyByCollCall.app", r -> users(where("absenceFromDuty", "rollCallId", id(called(r, r.p("id"))))));
		on("attendance/getLeaveByCollCall.app", r -> {
			JsonObject rc = called(r, r.p("id"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (String u : students(rc))
				l.addAll(onLeave(u, s(rc, "addtime"), s(rc, "addtime")));
			return users(l);
		});
		on("attendance/getNoSignyByCollCall.app", r -> {
			JsonObject rc = called(r, r.p("id"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (String u : students(rc))
				if (of("beOutOnDuty", id(rc), u) == null && onLeave(u, s(rc, "addtime"), s(rc, "addtime")).isEmpty())
					l.add(pub(get("user", u)));
			return l;
		});
		on("attendance/getStudentAbsenceFromDuty.app", r -> {
			String u = r.p("userId") != null && "1".equals(s(r.me(), "type")) ? r.p("userId") : id(r.me());
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : where("absenceFromDuty", "userId", u))
				l.add(record(a));
			return r.page(l);
		});
		// id: a roll call of the caller's, or (from the teacher's lists) a sign or absence record; type 1 a sign, -1 an absence
		on("attendance/getAttendanceByRollCallId.app", r -> {
			JsonObject sign = of("beOutOnDuty", r.p("id"), id(r.me())), absence = of("absenceFromDuty", r.p("id"), id(r.me()));
			if (sign == null && absence == null)
				throw new Req.No("没有考勤记录");
			JsonObject o = record(sign != null ? sign : absence);
			o.addProperty("type", sign != null ? 1 : -1);
			return o;
		});
		// rows [id, type, time, latitude, longitude, address]: 1 a sign, -1 an absence, 2 approved leave (address: the reason)
		on("attendance/getStudentAttendance.app", r -> {
			r.me();
			String u = r.p("userId"), d = r.p("date");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : where("beOutOnDuty", "userId", u))
				line(l, d, o, 1, s(o, "addtime"), s(o, "addtime"), s(o, "latitude"), s(o, "longitude"), s(o, "address"));
			for (JsonObject o : where("absenceFromDuty", "userId", u))
				line(l, d, o, -1, s(o, "addtime"), s(o, "addtime"), "", "", "");
			for (JsonObject o : onLeave(u, "0", "9"))
				line(l, d, o, 2, s(o, "startTime"), s(o, "endTime"), "", "", s(o, "reason"));
			JsonObject p = r.page(l);
			JsonArray a = new JsonArray();
			for (JsonElement e : JsonParser.parseString(s(p, "data")).getAsJsonArray())
				a.add(e.getAsJsonObject().get("a"));
			p.addProperty("data", a.toString());
			return p;
		});
		on("leave/addLeave.app", r -> {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String start, end;
			try {
				start = f.format(f.parse(r.p("startTimestr")));
				end = f.format(f.parse(r.p("endTimestr")));
			} catch (Exception e) {
				throw new Req.No("请假时间有误");
			}
			if (end.compareTo(start) < 0)
				throw new Req.No("结束时间不能早于开始时间");
			JsonObject l = join(add("leave", row("userId", id(r.me()), "type", Integer.valueOf(r.p("type")), "startTime", start, "endTime", end,
					"reason", r.p("reason"), "status", 0, "statusSTR", "未处理", "remark", "")), "user", "user");
			for (String t : teachers(id(r.me())))
				Push.send(t, Push.box(50, r.me(), s(get("user", t), "account"), s(get("user", t), "name"), Req.json(l)));
			return "1";
		});
		on("leave/getleave.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : t("leave"))
				if (sees(r.me(), s(o, "userId")))
					l.add(join(o, "user", "user"));
			return r.page(l);
		});
		// only a teacher of the student decides; the student's detail screen also posts here and is refused
		on("leave/examineLeave.app", r -> {
			JsonObject l = get("leave", r.p("id"));
			boolean ok = "1".equals(r.p("status"));
			if (l == null || !teachers(s(l, "userId")).contains(id(r.me())) || !ok && !"-1".equals(r.p("status")))
				throw new Req.No("无权审核");
			l.addProperty("status", ok ? 1 : -1);
			l.addProperty("statusSTR", ok ? "已审核" : "已拒绝");
			l.addProperty("remark", r.p("remark"));
			JsonObject o = join(l, "user", "user");
			Push.send(s(l, "userId"), Push.box(ok ? 51 : 52, r.me(), s(o.getAsJsonObject("user"), "account"), s(o.getAsJsonObject("user"), "name"), Req.json(o)));
			return o;
		});
		// model 0, 1, 2: today, the last 7 days, the last 30; per member of the station the days there (its latest
		// location, see FenceApi, within the station's area), the days away, the days on approved leave
		on("statistics/getCheckWorkAttendance.app", r -> {
			r.me();
			JsonObject st = get("practiceStation", r.p("practiceStationId"));
			int days = new int[] { 1, 7, 30 }[Integer.parseInt(r.p("model"))];
			List<String[]> out = new ArrayList<String[]>();
			for (JsonObject m : where("userPracticeStationMapping", "practiceStationId", id(st))) {
				String u = s(m, "userId"), at = null;
				JsonObject loc = find("location", "userId", u);
				if (loc != null && !FenceApi.far(loc, st, s(st, "area")))
					at = s(loc, "addtime").substring(0, 10);
				int[] n = new int[3];
				Calendar c = Calendar.getInstance();
				for (int i = 0; i < days; i++, c.add(Calendar.DATE, -1)) {
					String d = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
					n[d.equals(at) ? 0 : onLeave(u, d + " 00:00", d + " 23:59").isEmpty() ? 1 : 2]++;
				}
				out.add(new String[] { u, s(get("user", u), "name"), "" + n[0], "" + n[1], "" + n[2] });
			}
			return out;
		});
	}

	static int minutes(String hm) {
		String[] p = hm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	/** The roll call of the id, or refused. */
	static JsonObject called(Req r, String id) {
		r.me();
		JsonObject rc = get("rollCall", id);
		if (rc == null)
			throw new Req.No("点名不存在");
		return rc;
	}

	static List<String> students(JsonObject rc) {
		List<String> l = new ArrayList<String>();
		for (JsonObject m : where("userGroupMapping", "groupId", s(rc, "groupId")))
			l.add(s(m, "userId"));
		return l;
	}

	static List<String> teachers(String student) {
		List<String> l = new ArrayList<String>();
		for (JsonObject m : where("userGroupMapping", "userId", student))
			l.add(s(get("group", s(m, "groupId")), "userId"));
		return l;
	}

	static boolean sees(JsonObject me, String student) {
		if (id(me).equals(student) || teachers(student).contains(id(me)))
			return true;
		for (JsonObject g : where("guardian", "userId", id(me)))
			if (student.equals(s(g, "studentId")))
				return true;
		return false;
	}

	/** The student's approved leave overlapping [from, to] (times compared as text). */
	static List<JsonObject> onLeave(String u, String from, String to) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : where("leave", "userId", u))
			if ("1".equals(s(o, "status")) && s(o, "startTime").compareTo(to) <= 0 && s(o, "endTime").compareTo(from.substring(0, Math.min(16, from.length()))) >= 0)
				l.add(o);
		return l;
	}

	/** The record of the id, else the user's record of the roll call of the id. */
	static JsonObject of(String table, String id, String user) {
		JsonObject o = get(table, id);
		for (JsonObject x : where(table, "rollCallId", id))
			if (user.equals(s(x, "userId")))
				o = x;
		return o;
	}

	/** A roll call as the screens read it: curriculum (with teacher), class, counts and, for a student, isSign. */
	static JsonObject rollCall(JsonObject rc, String student) {
		JsonObject o = join(rc, "group", "group");
		o.add("curriculum", join(get("curriculum", s(rc, "curriculumId")), "teacherUser", "user"));
		o.addProperty("userSumNumber", students(rc).size());
		o.addProperty("beOutOnDuty", where("beOutOnDuty", "rollCallId", id(rc)).size());
		o.addProperty("absenceFromDutyCount", where("absenceFromDuty", "rollCallId", id(rc)).size());
		int leave = 0;
		for (String u : students(rc))
			leave += onLeave(u, s(rc, "addtime"), s(rc, "addtime")).isEmpty() ? 0 : 1;
		o.addProperty("leave", leave);
		if (student != null)
			o.addProperty("isSign", of("beOutOnDuty", id(rc), student) != null ? 1 : 0);
		return o;
	}

	static JsonObject record(JsonObject x) {
		JsonObject o = join(x, "user", "user");
		o.add("rollCall", rollCall(get("rollCall", s(x, "rollCallId")), null));
		return o;
	}

	static List<JsonObject> users(List<JsonObject> rows) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : rows)
			l.add(join(o, "user", "user"));
		return l;
	}

	static void line(List<JsonObject> l, String date, JsonObject o, int type, String from, String to, String... rest) {
		if (date != null && (date.compareTo(from.substring(0, 10)) < 0 || date.compareTo(to.substring(0, 10)) > 0))
			return;
		JsonArray a = new JsonArray();
		a.add(id(o));
		a.add(type);
		a.add(from);
		for (String x : rest)
			a.add(x);
		l.add(row("uid", o.get("uid"), "a", a));
	}
}
