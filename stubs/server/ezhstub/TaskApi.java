// Stand-in server for tests and local runs: tasks (homework) of a class, the students' replies with images, the teacher's examination.
package ezhstub;

import static ezhstub.StandInServer.on;
import static ezhstub.Store.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * A task {userId (the teacher), groupId, name, content, endTime, status 0}; a reply userTaskMapping {userId, taskId,
 * replyContent, imageUrls (four comma-separated slots, slot N from the uploaded file name task0N.jpg), status 0, and
 * once examined status 1, examineUserId, examineScore, examineComment, examineTime}. A guardian sees what his
 * students see.
 */
class TaskApi {
	static void routes() {
		on("task/addTask.app", r -> {
			JsonObject t = add("task", row("userId", id(r.me()), "groupId", r.p("groupId"), "name", r.p("name"), "content",
					r.p("content"), "endTime", r.p("endTimeSTR"), "status", 0));
			for (JsonObject m : where("userGroupMapping", "groupId", r.p("groupId")))
				Push.send(s(m, "userId"), Push.box(10, r.me(), r.p("groupId"), s(get("group", r.p("groupId")), "name"), id(t)));
			return "1";
		});
		on("task/getTeacherTask.app", r -> r.page(tasks(where("task", "userId", id(r.me())))));
		on("task/getStudentTask.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (String u : who(r))
				for (JsonObject m : where("userGroupMapping", "userId", u))
					for (JsonObject t : where("task", "groupId", s(m, "groupId")))
						if (!l.contains(t))
							l.add(t);
			return r.page(tasks(l));
		});
		on("task/getTaskById.app", r -> join(get("task", r.p("taskid")), "user", "user"));
		on("group/getTaskById.app", r -> join(get("task", r.p("taskid")), "user", "user"));
		on("task/getStudentReplyTask.app", r -> replies(r, null));
		on("task/getUserTaskReply.app", r -> r.page(replies(r, r.p("taskid"))));
		on("task/taskReply.app", r -> {
			JsonObject t = get("task", r.p("taskid"));
			if (now().compareTo(s(t, "endTime")) > 0)
				throw new Req.No("作业已截止");
			JsonObject m = row("userId", id(r.me()), "taskId", id(t), "replyContent", r.p("replyContent"), "status", 0);
			images(r, m);
			add("userTaskMapping", m);
			return "1";
		});
		on("task/modifyTaskReply.app", r -> {
			JsonObject m = get("userTaskMapping", r.p("id"));
			if (!id(r.me()).equals(s(m, "userId")) || !"0".equals(s(m, "status")))
				throw new Req.No("作业不能修改");
			m.addProperty("replyContent", r.p("replyContent"));
			images(r, m);
			return "1";
		});
		on("statistics/getTaskStatistics.app", r -> {
			List<JsonObject> wait = waiting(r.p("taskid"));
			return new String[] { String.valueOf(students(r.p("taskid")).size() - wait.size()), String.valueOf(wait.size()) };
		});
		on("task/getWaitSubmitStudent.app", r -> waiting(r.p("taskid")));
		on("task/getSubmitStudent.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : where("userTaskMapping", "taskId", r.p("taskid")))
				l.add(full(m));
			return l;
		});
		on("task/getUserTaskMappingById.app", r -> full(get("userTaskMapping", r.p("userTaskMapping"))));
		on("task/examineTaskReply.app", r -> {
			JsonObject m = get("userTaskMapping", r.p("userTaskid"));
			int score;
			try {
				score = Integer.parseInt(r.p("examineScore").trim());
			} catch (RuntimeException e) {
				throw new Req.No("请输入分数");
			}
			m.addProperty("status", 1);
			m.addProperty("examineUserId", id(r.me()));
			m.addProperty("examineScore", score);
			m.addProperty("examineComment", r.p("examineComment"));
			m.addProperty("examineTime", now());
			return "1";
		});
	}

	/** The caller and the students he is guardian of. */
	static List<String> who(Req r) {
		List<String> l = new ArrayList<String>(Arrays.asList(id(r.me())));
		for (JsonObject g : where("guardian", "userId", id(r.me())))
			l.add(s(g, "studentId"));
		return l;
	}

	static List<JsonObject> tasks(List<JsonObject> l) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : l)
			out.add(join(t, "user", "user"));
		return out;
	}

	/** The replies of the caller (and his students), of one task or all. */
	static List<JsonObject> replies(Req r, String taskId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (String u : who(r))
			for (JsonObject m : where("userTaskMapping", "userId", u))
				if (taskId == null || taskId.equals(s(m, "taskId")))
					l.add(full(m));
		return l;
	}

	/** A reply with its user, task (and the task's teacher) and examiner. */
	static JsonObject full(JsonObject m) {
		JsonObject c = join(join(m, "user", "user"), "examineUser", "user");
		c.add("task", join(get("task", s(m, "taskId")), "user", "user"));
		return c;
	}

	/** The students of the task's class. */
	static List<JsonObject> students(String taskId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject m : where("userGroupMapping", "groupId", s(get("task", taskId), "groupId")))
			if ("0".equals(s(get("user", s(m, "userId")), "type")))
				l.add(pub(get("user", s(m, "userId"))));
		return l;
	}

	/** The students of the task's class who have not replied. */
	static List<JsonObject> waiting(String taskId) {
		List<JsonObject> l = students(taskId);
		for (JsonObject m : where("userTaskMapping", "taskId", taskId))
			l.removeIf(u -> id(u).equals(s(m, "userId")));
		return l;
	}

	/** Stores the uploaded images (task0N.jpg fills slot N) with their "_logo" copies in the reply's imageUrls. */
	static void images(Req r, JsonObject m) {
		String[] slots = (s(m, "imageUrls") == null ? ",,," : s(m, "imageUrls")).split(",", -1);
		for (Req.Part p : r.files) {
			String url = "/taskImage/" + (++seq);
			files.put(url + ".jpg", p.data);
			files.put(url + "_logo.jpg", p.data);
			slots[Integer.parseInt(p.filename.replaceAll("\\D", ""))] = "/image/getimg.app?url=" + url + ".jpg";
		}
		m.addProperty("imageUrls", String.join(",", slots));
	}
}
