// Stand-in server for tests and local runs: contacts and chat calls (friends, searches, chat groups, chat records and files).
package ezhstub;

import static ezhstub.StandInServer.on;
import static ezhstub.Store.*;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Friend requests are userFriend {selfUserId, targetUserId, status} (0 waiting, 1 friends, -1 refused); both sides hear
 * of a request and its answer by push 1000 (a CgUserFriend whose selfUser is the one who acted). Chat groups are
 * groupTemp {name, info, userId (the owner)} with userGroupApply {userId, groupTempId, status} to join; members and chat
 * tables as in PushApi. A chat record answers with type 1 for the asker's own messages, 0 for others' and 2 for files.
 */
class ChatApi {
	static void routes() {
		on("user/getUserByAccount.app", r -> {
			r.me();
			JsonObject u = find("user", "account", r.p("userAccount"));
			if (u == null)
				throw new Req.No("用户不存在");
			return pub(u);
		});
		on("user/loadFriends.app", r -> friends(r.me(), ""));
		on("search/friends.app", r -> friends(r.me(), r.p("keyword")));
		on("search/user.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject u : t("user"))
				if (u != r.me() && (s(u, "name") + s(u, "account")).contains(r.p("keyword")))
					l.add(pub(u));
			return l;
		});
		on("search/groupTemp.app", r -> {
			r.me();
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject g : t("groupTemp"))
				if (s(g, "name").contains(r.p("keyword")) || id(g).equals(r.p("keyword")))
					l.add(g);
			return l;
		});
		on("user/checkIsFriend.app", r -> friend(id(r.me()), r.p("tuserId")) != null ? "1" : "0");
		on("user/sendFriendRequest.app", r -> {
			String me = id(r.me()), to = r.p("targetUserId");
			if (me.equals(to) || get("user", to) == null)
				throw new Req.No("不能添加该用户为好友");
			if (friend(me, to) != null)
				throw new Req.No("对方已是您的好友");
			for (JsonObject f : where("userFriend", "selfUserId", me))
				if (to.equals(s(f, "targetUserId")) && "0".equals(s(f, "status")))
					throw new Req.No("已发送过好友请求，请等待对方回应");
			tell(to, add("userFriend", row("selfUserId", me, "targetUserId", to, "status", 0)), r.me());
			return "1";
		});
		on("user/friendRequest.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject f : t("userFriend"))
				if (id(r.me()).equals(s(f, "targetUserId")))
					l.add(0, join(f, "selfUser", "user"));
				else if (id(r.me()).equals(s(f, "selfUserId")) && !"0".equals(s(f, "status")))
					l.add(0, other(f, s(f, "targetUserId")));
			return l;
		});
		on("user/entryAddFriend.app", r -> answer(r, 1));
		on("user/refuseFriendRequest.app", r -> answer(r, -1));
		on("user/removefriend.app", r -> {
			JsonObject f = friend(id(r.me()), r.p("id"));
			if (f == null)
				throw new Req.No("对方不是您的好友");
			t("userFriend").remove(f);
			return "1";
		});

		on("group/checkOnline.app", r -> {
			r.me();
			return Push.online(r.p("target")) ? "0" : "1";
		});
		on("group/getMyGroupTemp.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : where("userGrouptempMapping", "userId", id(r.me())))
				l.add(get("groupTemp", s(m, "groupTempId")));
			return l;
		});
		on("group/createGroup.app", r -> {
			if (r.p("name") == null || r.p("name").trim().isEmpty())
				throw new Req.No("群名称不能为空");
			JsonObject g = add("groupTemp", row("name", r.p("name"), "info", r.p("info"), "userId", id(r.me())));
			enter(id(r.me()), id(g));
			return "1";
		});
		on("group/getGroupTemp.app", r -> {
			JsonObject g = get("groupTemp", r.p("id"));
			if (g == null)
				throw new Req.No("该群不存在");
			JsonObject c = g.deepCopy();
			c.addProperty("isexist", member(id(r.me()), id(g)) != null ? 1 : 0);
			return c;
		});
		on("group/getUsers.app", r -> {
			r.me();
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : where("userGrouptempMapping", "groupTempId", r.p("groupId")))
				l.add(join(m, "user", "user"));
			return l;
		});
		on("group/exitGroupTemp.app", r -> {
			JsonObject m = member(id(r.me()), r.p("groupTempId"));
			if (m == null)
				throw new Req.No("您不在该群中");
			t("userGrouptempMapping").remove(m);
			return "1";
		});
		on("group/addGroup.app", r -> {
			String me = id(r.me()), g = r.p("groupId");
			if (get("groupTemp", g) == null || member(me, g) != null)
				throw new Req.No("您已是该群成员");
			for (JsonObject a : where("userGroupApply", "groupTempId", g))
				if (me.equals(s(a, "userId")) && "0".equals(s(a, "status")))
					throw new Req.No("您已申请，请等待审核结果");
			add("userGroupApply", row("userId", me, "groupTempId", g, "status", 0));
			return "1";
		});
		on("group/getGroupApplyRecord.app", r -> {
			owner(r, r.p("groupId"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : where("userGroupApply", "groupTempId", r.p("groupId")))
				l.add(join(a, "user", "user"));
			return r.page(l);
		});
		on("group/examineGroupApply.app", r -> {
			JsonObject a = get("userGroupApply", r.p("groupApplyId"));
			owner(r, s(a, "groupTempId"));
			if (!"0".equals(s(a, "status")))
				throw new Req.No("该申请已审核");
			a.addProperty("status", Integer.parseInt(r.p("status")));
			if ("1".equals(r.p("status")))
				enter(s(a, "userId"), s(a, "groupTempId"));
			return "1";
		});
		on("group/getSelectUsers.app", r -> {
			List<JsonObject> groups = where("group", "userId", id(r.me())), l = new ArrayList<JsonObject>();
			for (JsonObject m : where("userGroupMapping", "userId", id(r.me())))
				groups.add(get("group", s(m, "groupId")));
			for (JsonObject g : groups)
				for (JsonObject m : where("userGroupMapping", "groupId", id(g)))
					if (!id(r.me()).equals(s(m, "userId")))
						l.add(join(join(m, "user", "user"), "group", "group"));
			return l;
		});
		on("group/invitationUsers.app", r -> {
			owner(r, r.p("id"));
			for (JsonElement u : JsonParser.parseString(r.p("userIds")).getAsJsonArray())
				enter(u.getAsString(), r.p("id"));
			return "1";
		});

		on("chat/getChatRecord.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : t("chatRecord"))
				if (between(c, id(r.me()), r.p("tuserId")) && s(c, "addtime").startsWith(r.p("date")))
					l.add(record(r, c));
			return l;
		});
		on("chat/getGroupChatRecord.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : where("groupChatRecord", "groupTempId", r.p("groupId")))
				if (s(c, "addtime").startsWith(r.p("date")))
					l.add(record(r, c));
			return l;
		});
		on("chat/deleteChatRecord.app", r -> remove(r, "chatRecord", r.p("chatRecordId")));
		on("chat/deleteGroupChatRecord.app", r -> remove(r, "groupChatRecord", r.p("chatRecordId")));
		on("chat/getChatFileRecord.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject f : t("chatUploadFile"))
				if (between(f, id(r.me()), r.p("tuserId")))
					l.add(join(f, "user", "user"));
			return l;
		});
		on("chat/getGroupChatFileRecord.app", r -> {
			r.me();
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject f : where("groupChatUploadFile", "groupTempId", r.p("groupId")))
				l.add(join(f, "user", "user"));
			return l;
		});
		on("chat/deleteChatFileRecord.app", r -> remove(r, "chatUploadFile", r.p("chatUploadFileId")));
		on("chat/deleteGroupChatFileRecord.app", r -> remove(r, "groupChatUploadFile", r.p("chatUploadFileId")));
	}

	/** The friends of u whose name or account has the keyword. */
	static List<JsonObject> friends(JsonObject u, String keyword) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject f : t("userFriend")) {
			String o = id(u).equals(s(f, "selfUserId")) ? s(f, "targetUserId") : id(u).equals(s(f, "targetUserId")) ? s(f, "selfUserId") : null;
			if (o != null && "1".equals(s(f, "status")) && (s(get("user", o), "name") + s(get("user", o), "account")).contains(keyword))
				l.add(pub(get("user", o)));
		}
		return l;
	}

	static JsonObject friend(String a, String b) {
		for (JsonObject f : t("userFriend"))
			if ("1".equals(s(f, "status")) && between(f, a, b))
				return f;
		return null;
	}

	/** True if row o is from a to b or from b to a (as selfUserId/userId and targetUserId). */
	static boolean between(JsonObject o, String a, String b) {
		String from = o.has("selfUserId") ? s(o, "selfUserId") : s(o, "userId"), to = s(o, "targetUserId");
		return a.equals(from) && String.valueOf(b).equals(to) || a.equals(to) && String.valueOf(b).equals(from);
	}

	/** A copy of friend request f whose selfUser is the user userId. */
	static JsonObject other(JsonObject f, String userId) {
		JsonObject c = f.deepCopy();
		c.add("selfUser", pub(get("user", userId)));
		return c;
	}

	/** Push 1000 of friend request f to the user userId, from the user who acted. */
	static void tell(String userId, JsonObject f, JsonObject from) {
		JsonObject to = get("user", userId);
		Push.send(userId, Push.box(1000, from, s(to, "account"), s(to, "name"), Req.json(other(f, id(from)))));
	}

	static String answer(Req r, int status) {
		JsonObject f = get("userFriend", r.p("id"));
		if (f == null || !id(r.me()).equals(s(f, "targetUserId")) || !"0".equals(s(f, "status")))
			throw new Req.No("该请求已处理");
		f.addProperty("status", status);
		tell(s(f, "selfUserId"), f, r.me());
		return "1";
	}

	static JsonObject member(String userId, String groupTempId) {
		for (JsonObject m : where("userGrouptempMapping", "groupTempId", groupTempId))
			if (userId.equals(s(m, "userId")))
				return m;
		return null;
	}

	static void enter(String userId, String groupTempId) {
		if (member(userId, groupTempId) == null)
			add("userGrouptempMapping", row("userId", userId, "groupTempId", groupTempId));
	}

	/** Refuses unless the caller owns the chat group. */
	static void owner(Req r, String groupTempId) {
		if (!id(r.me()).equals(s(get("groupTemp", groupTempId), "userId")))
			throw new Req.No("您没有权限！");
	}

	/** A chat record as the asker sees it. */
	static JsonObject record(Req r, JsonObject c) {
		JsonObject u = get("user", s(c, "userId"));
		int type = "2".equals(s(c, "type")) ? 2 : id(r.me()).equals(id(u)) ? 1 : 0;
		return row("id", id(c), "content", s(c, "content"), "logoUrl", s(u, "headImageUrl"), "name", s(u, "name"), "type", type, "time",
				s(c, "addtime"));
	}

	/** Deletes a record or file record (and the file) by id. */
	static String remove(Req r, String table, String id) {
		r.me();
		JsonObject o = get(table, id);
		if (o == null)
			throw new Req.No("该记录不存在");
		t(table).remove(o);
		if (o.has("url"))
			files.remove(s(o, "url"));
		return "1";
	}
}
