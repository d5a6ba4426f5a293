// Stand-in server for tests and local runs: timetables, personal class notes and grades (curriculum/, achievement/).
package ezhstub;

import static ezhstub.StandInServer.on;
import static ezhstub.Store.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;

/**
 * A class's timetable is groupCurriculumMapping {groupId, curriculumId, weekArrays "1,3,5" (Mon=1, Sun=7 or 0),
 * startHour, endHour}; a teacher sees the ones of his curricula, a student those of his classes, a guardian his
 * student's. A note is userCurriculumMapping {userId, curriculumId, addDate, content}. Grades (achievement rows) are
 * the caller's, his student's for a guardian, or those of userId for a teacher; a teacher's classes are the groups
 * whose userId is his.
 */
class CurriculumApi {
	static void routes() {
		on("curriculum/getMyCurriculum.app", r -> {
			Set<String> groups = new HashSet<String>();
			for (String u : who(r, null))
				groups.addAll(distinct(where("userGroupMapping", "userId", u), "groupId"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : t("groupCurriculumMapping"))
				if (groups.contains(s(m, "groupId")) || id(r.me()).equals(s(get("curriculum", s(m, "curriculumId")), "teacherUserId")))
					l.add(mapping(m));
			return l;
		});
		on("curriculum/modifyGroupCurriculumMapping.app", r -> {
			JsonObject m = get("groupCurriculumMapping", r.p("id")), c = get("curriculum", s(m, "curriculumId"));
			if (!id(r.me()).equals(s(c, "teacherUserId")))
				throw new Req.No("只有任课老师可以修改课程");
			for (String f : new String[] { "weekArrays", "startHour", "endHour" })
				m.addProperty(f, r.p(f));
			c.addProperty("curriculumName", r.p("curriculum.curriculumName"));
			c.addProperty("curriculumInfo", r.p("curriculum.curriculumInfo"));
			return "1";
		});
		on("curriculum/getCurriculumNote.app", r -> {
			JsonObject n = note(r);
			return n != null ? n : row("content", "");
		});
		on("curriculum/curriculumNote.app", r -> {
			JsonObject n = note(r);
			if (n == null)
				n = add("userCurriculumMapping", row("userId", id(r.me()), "curriculumId", r.p("curriculumId"), "addDate", r.p("addDate")));
			n.addProperty("content", r.p("content"));
			return "1";
		});
		on("achievement/getGrade.app", r -> distinct(achievements(r), "grade"));
		on("achievement/getTerm.app", r -> distinct(achievements(r), "term"));
		on("achievement/getAchievement.app", r -> {
			List<JsonObject> l = achievements(r);
			l.removeIf(a -> r.p("grade") != null && !r.p("grade").equals(s(a, "grade")) || r.p("term") != null && !r.p("term").equals(s(a, "term")));
			return r.page(l);
		});
		on("achievement/getMyGroupName.app", r -> distinct(where("group", "userId", id(r.me())), "name"));
		on("achievement/getStudent.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			String f = r.p("userfilter");
			for (JsonObject g : where("group", "userId", id(r.me())))
				for (JsonObject m : where("userGroupMapping", "groupId", id(g))) {
					JsonObject u = get("user", s(m, "userId"));
					if ((r.p("groupName") == null || r.p("groupName").equals(s(g, "name")))
							&& (f == null || s(u, "name").contains(f) || String.valueOf(s(u, "schoolNumber")).contains(f)))
						l.add(join(join(m, "user", "user"), "group", "group"));
				}
			return l;
		});
	}

	/** The caller, his students if a guardian, or userId if the caller is a teacher and names one. */
	static List<String> who(Req r, String userId) {
		List<String> l = new ArrayList<String>();
		if (userId != null && r.me().get("type").getAsInt() == 1)
			l.add(userId);
		else
			l.add(id(r.me()));
		for (JsonObject g : where("guardian", "userId", id(r.me())))
			l.add(s(g, "studentId"));
		return l;
	}

	static JsonObject mapping(JsonObject m) {
		JsonObject o = join(m, "group", "group");
		o.add("curriculum", join(get("curriculum", s(m, "curriculumId")), "teacherUser", "user"));
		return o;
	}

	static JsonObject note(Req r) {
		for (JsonObject n : where("userCurriculumMapping", "userId", id(r.me())))
			if (String.valueOf(r.p("curriculumId")).equals(s(n, "curriculumId")) && String.valueOf(r.p("addDate")).equals(s(n, "addDate")))
				return n;
		return null;
	}

	static List<JsonObject> achievements(Req r) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (String u : who(r, r.p("userId")))
			l.addAll(where("achievement", "userId", u));
		return l;
	}

	static Set<String> distinct(List<JsonObject> l, String field) {
		Set<String> set = new LinkedHashSet<String>();
		for (JsonObject o : l)
			set.add(s(o, field));
		return set;
	}
}
