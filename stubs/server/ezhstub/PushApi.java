// Stand-in server for tests and local runs: the push server's HTTP calls (/ezhPushServer/push/...).
package ezhstub;

import static ezhstub.StandInServer.on;
import static ezhstub.Store.*;

import com.google.gson.JsonObject;

/**
 * Chats are stored as chatRecord {userId, targetUserId, content, type} and groupChatRecord {userId, groupTempId,
 * content, type}, type 0 a message (text, "<e>name" or "<img>url") and 2 a file (content = file name); files as
 * chatUploadFile {userId, targetUserId, name, url} and groupChatUploadFile {userId, groupTempId, name, url}.
 * A chat group's members are the userGrouptempMapping rows {userId, groupTempId}.
 */
class PushApi {
	static void routes() {
		on("push/heartbeat", r -> Push.online(id(r.me())) ? "1" : "0");
		on("push/privateChat", r -> toUser(r, find("user", "account", r.p("target")), r.p("content"), 0) ? "1" : "0");
		on("push/grouptemp", r -> {
			toGroup(r, r.p("target"), r.p("content"), 0);
			return "1";
		});
		on("push/uploadImage.app", r -> {
			String url = "/chatImage/" + (++seq) + ".jpg", content = "<img>/image/getimg.app?url=" + url;
			files.put(url, r.files.get(0).data);
			chat(r, content, 0);
			return content;
		});
		on("push/uploadFile.app", r -> {
			String name = r.files.get(0).filename, url = "/chatFile/" + (++seq) + name.replaceAll("^[^.]*|[^\\w.]", "");
			boolean g = r.p("targetGroupId") != null;
			files.put(url, r.files.get(0).data);
			add(g ? "groupChatUploadFile" : "chatUploadFile", row("userId", id(r.me()), g ? "groupTempId" : "targetUserId",
					r.p(g ? "targetGroupId" : "targetUserId"), "name", name, "url", url));
			chat(r, name, 2);
			return "< file>" + url;
		});
		on("push/groupCurriculumMapping.app", r -> {
			JsonObject m = join(get("groupCurriculumMapping", r.p("id")), "group", "group");
			m.add("curriculum", join(get("curriculum", s(m, "curriculumId")), "teacherUser", "user"));
			for (JsonObject u : where("userGroupMapping", "groupId", s(m, "groupId")))
				Push.send(s(u, "userId"), Push.box(40, r.me(), s(m, "groupId"), s(m.getAsJsonObject("group"), "name"), Req.json(m)));
			return "1";
		});
	}

	/** Stores a message (or file) of the caller to targetUserId or targetGroupId and pushes it. */
	static void chat(Req r, String content, int type) {
		if (r.p("targetGroupId") == null)
			toUser(r, get("user", r.p("targetUserId")), content, type);
		else
			toGroup(r, r.p("targetGroupId"), content, type);
	}

	static boolean toUser(Req r, JsonObject to, String content, int type) {
		add("chatRecord", row("userId", id(r.me()), "targetUserId", id(to), "content", content, "type", type));
		return Push.send(id(to), Push.box(-1, r.me(), s(to, "account"), s(to, "name"), content));
	}

	static void toGroup(Req r, String groupTempId, String content, int type) {
		add("groupChatRecord", row("userId", id(r.me()), "groupTempId", groupTempId, "content", content, "type", type));
		for (JsonObject m : where("userGrouptempMapping", "groupTempId", groupTempId))
			Push.send(s(m, "userId"), Push.box(-2, r.me(), groupTempId, s(get("groupTemp", groupTempId), "name"), content));
	}
}
