// Stand-in server for tests and local runs: notices of a teacher to chosen users, their read status and replies; the lists to choose from.
package ezhstub;

import static ezhstub.StandInServer.on;
import static ezhstub.Store.*;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A notice {userId (the sender), title, noticeContent, noticeContentBrief, objectModelId (a form, seed only)}; one
 * userNoticeMapping {userId, noticeId, status 0 unread / 1 read, message (the reply)} per recipient. The detail
 * screen asks for a notice with read=1, which marks the caller's mapping read (the push service fetches it too).
 */
class NoticeApi {
	static void routes() {
		on("notice/addNotice.app", r -> {
			JsonArray ids = Req.gson.fromJson(r.p("userIds"), JsonArray.class);
			if (ids == null || ids.size() == 0)
				throw new Req.No("请选择接收人");
			JsonObject n = add("notice", row("userId", id(r.me()), "title", r.p("title"), "noticeContent", r.p("noticeContent"),
					"noticeContentBrief", r.p("noticeContentBrief")));
			List<String> sent = new ArrayList<String>();
			for (JsonElement e : ids) {
				JsonObject u = get("user", e.getAsString());
				if (u != null && !sent.contains(id(u))) {
					sent.add(id(u));
					add("userNoticeMapping", row("userId", id(u), "noticeId", id(n), "status", 0));
					Push.send(id(u), Push.box(0, r.me(), s(u, "account"), s(u, "name"), id(n)));
				}
			}
			return "1";
		});
		on("notice/getNotice.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : where("userNoticeMapping", "userId", id(r.me())))
				l.add(join(m, "notice", "notice"));
			return r.page(l);
		});
		on("notice/getSendNotice.app", r -> {
			List<JsonObject> l = where("notice", "userId", id(r.me()));
			l.sort((a, b) -> b.get("uid").getAsInt() - a.get("uid").getAsInt());
			return l;
		});
		on("notice/getNoticeById.app", r -> {
			JsonObject m = mine(r, r.p("noticeId"));
			if (m != null && "1".equals(r.p("read")))
				m.addProperty("status", 1);
			return join(get("notice", r.p("noticeId")), "objectModel", "objectModel");
		});
		on("notice/replyNotice.app", r -> {
			JsonObject m = mine(r, r.p("noticeId"));
			if (m == null)
				throw new Req.No("不是发给您的公告");
			m.addProperty("message", r.p("message"));
			m.addProperty("status", 1);
			return "1";
		});
		on("statistics/getNoticeStatistics.app", r -> !id(r.me()).equals(s(get("notice", r.p("noticeId")), "userId")) ? ""
				: new String[] { String.valueOf(recipients(r, 1).size()), String.valueOf(recipients(r, 0).size()) });
		on("notice/getReadStudent.app", r -> recipients(r, 1));
		on("notice/getUnreadStudent.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : recipients(r, 0))
				l.add(m.getAsJsonObject("user"));
			return l;
		});
		on("group/getGroup.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject g : where("group", "userId", id(r.me())))
				l.add(row("id", id(g), "userId", id(r.me()), "groupId", id(g), "group", pub(g)));
			for (JsonObject m : where("userGroupMapping", "userId", id(r.me())))
				l.add(join(m, "group", "group"));
			return l;
		});
		on("group/getStudent.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject g : where("group", "userId", id(r.me())))
				for (JsonObject m : where("userGroupMapping", "groupId", id(g)))
					l.add(join(join(m, "user", "user"), "group", "group"));
			return l;
		});
		on("group/getGuardian.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject g : where("group", "userId", id(r.me())))
				for (JsonObject m : where("userGroupMapping", "groupId", id(g)))
					for (JsonObject p : where("guardian", "studentId", s(m, "userId")))
						l.add(join(join(row("id", id(p), "userId", s(p, "userId"), "groupId", id(g)), "user", "user"), "group", "group"));
			return l;
		});
		on("user/getTeacher.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject u : where("user", "schoolId", s(r.me(), "schoolId")))
				if ("1".equals(s(u, "type")) && !id(u).equals(id(r.me())))
					l.add(pub(u));
			return l;
		});
	}

	/** The caller's mapping of a notice, or null. */
	static JsonObject mine(Req r, String noticeId) {
		for (JsonObject m : where("userNoticeMapping", "noticeId", noticeId))
			if (id(r.me()).equals(s(m, "userId")))
				return m;
		return null;
	}

	/** The mappings (with user) of the caller's notice noticeId whose status is status. */
	static List<JsonObject> recipients(Req r, int status) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (id(r.me()).equals(s(get("notice", r.p("noticeId")), "userId")))
			for (JsonObject m : where("userNoticeMapping", "noticeId", r.p("noticeId")))
				if (String.valueOf(status).equals(s(m, "status")))
					l.add(join(m, "user", "user"));
		return l;
	}
}
