// Stand-in server for tests and local runs: electronic fences, practice stations with their members and attendance, users' locations.
package ezhstub;

import static ezhstub.StandInServer.on;
import static ezhstub.Store.*;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A fence electronicFence {userId (the teacher), electronicFenceName, area, startTime, endTime, restStartTime,
 * restEndTime ("H:m"), status 1 on / -1 off}; a station practiceStation {userId (the teacher), practiceStationName,
 * address, latitude, longitude, area (metres), describeInfo, userCount}; a member userPracticeStationMapping
 * {practiceStationId, userId}; a fence bound to a member userElectronicFenceMapping {electronicFenceId,
 * practiceStationId, userId}; the latest fix of each user location {userId, latitude, longitude, address, addtime}.
 * Today's attendance at a station (result): 0 on approved leave now (see AttendanceApi),
 * 1 located today within the area, -1 located today outside it, -2 not located today.
 */
class FenceApi {
	static void routes() {
		on("electronicFence/addElectronicFence.app", r -> {
			add("electronicFence", fence(r, row("userId", id(r.me()), "status", 1)));
			return "1";
		});
		on("electronicFence/updateElectronicFence.app", r -> {
			fence(r, mine(r, "electronicFence", r.p("id"))).addProperty("status", Integer.parseInt(r.p("status")));
			return "1";
		});
		on("electronicFence/deleteElectronicFence.app", r -> {
			t("electronicFence").remove(mine(r, "electronicFence", r.p("id")));
			t("userElectronicFenceMapping").removeAll(where("userElectronicFenceMapping", "electronicFenceId", r.p("id")));
			return "1";
		});
		on("electronicFence/getMyElectronicFence.app", r -> where("electronicFence", "userId", id(r.me())));
		on("electronicFence/getMySelectElectronicFence.app", r -> {
			List<JsonObject> l = where("electronicFence", "userId", id(r.me()));
			l.removeIf(f -> !"1".equals(s(f, "status")));
			return l;
		});
		on("electronicFence/getMySettingElectronicFence.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject st : where("practiceStation", "userId", id(r.me())))
				for (JsonObject m : members(id(st))) {
					m.add("practiceStation", st);
					JsonObject b = binding(s(m, "userId"), id(st));
					if (b != null)
						m.add("userElectronicFenceMapping", join(b, "electronicFence", "electronicFence"));
					l.add(m);
				}
			return l;
		});
		on("electronicFence/updateBindElectronicFence.app", r -> {
			mine(r, "electronicFence", r.p("electronicFenceId"));
			JsonObject b = binding(r.p("userId"), r.p("practiceStationId"));
			if (b == null)
				b = add("userElectronicFenceMapping", row("userId", r.p("userId"), "practiceStationId", r.p("practiceStationId")));
			b.addProperty("electronicFenceId", r.p("electronicFenceId"));
			return "1";
		});

		on("practiceStation/addPracticeStation.app", r -> {
			add("practiceStation", row("userId", id(r.me()), "practiceStationName", r.p("practiceStationName"), "address", r.p("address"),
					"latitude", r.p("latitude"), "longitude", r.p("longitude"), "area", r.p("area"), "describeInfo", r.p("describeInfo"), "userCount", 0));
			return "1";
		});
		on("practiceStation/getPracticeStation.app", r -> {
			List<JsonObject> l = where("practiceStation", "userId", id(r.me()));
			JsonObject g = find("guardian", "userId", id(r.me()));
			for (JsonObject m : where("userPracticeStationMapping", "userId", g == null ? id(r.me()) : s(g, "studentId")))
				l.add(get("practiceStation", s(m, "practiceStationId")));
			return r.page(l);
		});
		on("practiceStation/getPracticeStationById.app", r -> {
			r.me();
			return get("practiceStation", r.p("id"));
		});
		on("practiceStation/getUserByPracticeStation.app", r -> {
			r.me();
			return members(r.p("id"));
		});
		on("practiceStation/setUserPracticeStation.app", r -> {
			JsonObject st = mine(r, "practiceStation", r.p("id"));
			JsonArray ids = Req.gson.fromJson(r.p("userIds"), JsonArray.class);
			for (JsonObject m : where("userPracticeStationMapping", "practiceStationId", id(st)))
				if (!ids.contains(m.get("userId")))
					leave(m);
			for (int i = 0; i < ids.size(); i++)
				if (member(ids.get(i).getAsString(), id(st)) == null)
					add("userPracticeStationMapping", row("practiceStationId", id(st), "userId", ids.get(i).getAsString()));
			st.addProperty("userCount", where("userPracticeStationMapping", "practiceStationId", id(st)).size());
			return "1";
		});
		on("practiceStation/deleteUserPracticeStation.app", r -> {
			JsonObject st = mine(r, "practiceStation", r.p("practiceStationId"));
			leave(get("userPracticeStationMapping", r.p("id")));
			st.addProperty("userCount", where("userPracticeStationMapping", "practiceStationId", id(st)).size());
			return "1";
		});
		on("practiceStation/attendance.app", r -> {
			r.me();
			JsonObject st = get("practiceStation", r.p("practiceStationId"));
			String today = now().substring(0, 10);
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : members(id(st))) {
				JsonObject v = row("user", m.get("user")), at = find("location", "userId", s(m, "userId"));
				for (JsonObject lv : AttendanceApi.onLeave(s(m, "userId"), now(), now()))
					v.add("leave", lv);
				if (at != null && s(at, "addtime").startsWith(today))
					v.add("location", at);
				v.addProperty("result", v.has("leave") ? 0 : !v.has("location") ? -2 : far(at, st, s(st, "area")) ? -1 : 1);
				l.add(v);
			}
			return l;
		});

		on("location/uploadLocation.app", r -> {
			JsonObject at = find("location", "userId", id(r.me()));
			if (at == null)
				at = add("location", row("userId", id(r.me())));
			at.addProperty("latitude", Double.parseDouble(r.p("latitude")));
			at.addProperty("longitude", Double.parseDouble(r.p("longitude")));
			at.addProperty("address", r.p("address"));
			at.addProperty("addtime", now());
			int minute = Integer.parseInt(now().substring(11, 13)) * 60 + Integer.parseInt(now().substring(14, 16));
			for (JsonObject b : where("userElectronicFenceMapping", "userId", id(r.me()))) {
				JsonObject f = get("electronicFence", s(b, "electronicFenceId")), st = get("practiceStation", s(b, "practiceStationId")),
						t = get("user", s(st, "userId"));
				if ("1".equals(s(f, "status")) && in(minute, s(f, "startTime"), s(f, "endTime")) && !in(minute, s(f, "restStartTime"), s(f, "restEndTime"))
						&& far(at, st, s(f, "area") != null ? s(f, "area") : s(st, "area")))
					Push.send(id(t), Push.box(20, r.me(), s(t, "account"), s(t, "name"), r.p("address")));
			}
			return "1";
		});
		on("location/getStudentLocation.app", r -> {
			r.me();
			JsonObject at = find("location", "userId", r.p("id"));
			return at == null ? "" : at;
		});
	}

	/** Sets a fence's fields from the request. */
	static JsonObject fence(Req r, JsonObject f) {
		for (String k : new String[] { "electronicFenceName", "area", "startTime", "endTime", "restStartTime", "restEndTime" })
			if (r.p(k) == null || r.p(k).equals("null"))
				f.remove(k);
			else
				f.addProperty(k, r.p(k));
		return f;
	}

	/** The caller's row of the table, else refused. */
	static JsonObject mine(Req r, String table, String id) {
		JsonObject o = get(table, id);
		if (o == null || !id(r.me()).equals(s(o, "userId")))
			throw new Req.No("没有权限");
		return o;
	}

	/** The station's members, each with its user. */
	static List<JsonObject> members(String stationId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject m : where("userPracticeStationMapping", "practiceStationId", stationId))
			l.add(join(m, "user", "user"));
		return l;
	}

	static JsonObject member(String userId, String stationId) {
		for (JsonObject m : where("userPracticeStationMapping", "userId", userId))
			if (stationId.equals(s(m, "practiceStationId")))
				return m;
		return null;
	}

	static JsonObject binding(String userId, String stationId) {
		for (JsonObject b : where("userElectronicFenceMapping", "userId", userId))
			if (stationId.equals(s(b, "practiceStationId")))
				return b;
		return null;
	}

	/** Takes a member off the station, with the fence bound to him there. */
	static void leave(JsonObject m) {
		t("userPracticeStationMapping").remove(m);
		t("userElectronicFenceMapping").remove(binding(s(m, "userId"), s(m, "practiceStationId")));
	}

	/** True when the fix lies farther than area metres from the station. */
	static boolean far(JsonObject at, JsonObject st, String area) {
		double lat = Double.parseDouble(s(st, "latitude")), dy = (at.get("latitude").getAsDouble() - lat) * 111200,
				dx = (at.get("longitude").getAsDouble() - Double.parseDouble(s(st, "longitude"))) * 111200 * Math.cos(Math.toRadians(lat));
		return Math.sqrt(dx * dx + dy * dy) > Double.parseDouble(area);
	}

	/** True when the minute of the day lies within the hours "H:m" from-to (false when either is unset). */
	static boolean in(int minute, String from, String to) {
		try {
			String[] a = from.split(":"), b = to.split(":");
			return Integer.parseInt(a[0]) * 60 + Integer.parseInt(a[1]) <= minute && minute <= Integer.parseInt(b[0]) * 60 + Integer.parseInt(b[1]);
		} catch (RuntimeException e) {
			return false;
		}
	}
}
