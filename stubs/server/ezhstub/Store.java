// Stand-in server for tests and local runs: its whole state, in memory, loaded at start from seed.json.
package ezhstub;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Tables of JSON rows, named after the entity they hold: user, school, group (a class), userGroupMapping
 * (a student in a class), guardian (userId -> studentId), curriculum, groupCurriculumMapping (a class timetable),
 * achievement (grade and term per row), resourceType, resource, resourceTypeMapping, banner, update;
 * the app's own writes add more (registration, chatRecord, groupChatRecord, chatUploadFile, groupChatUploadFile...).
 * A row keeps its foreign keys as xxxId; join() nests the referenced row as the client entities expect.
 * Callers hold the Store lock (StandInServer does for every call).
 */
public class Store {
	static Map<String, List<JsonObject>> tables;
	/** Uploaded files by path (as in /image/getimg.app?url=<path>); seed files are under files/ on the class path. */
	static Map<String, byte[]> files;
	static Map<String, Map<String, String>> sessions;
	static int seq;

	static synchronized void load() throws Exception {
		tables = new HashMap<String, List<JsonObject>>();
		files = new HashMap<String, byte[]>();
		sessions = new ConcurrentHashMap<String, Map<String, String>>();
		seq = 1000;
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(
				Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet())
			if (e.getValue().isJsonArray())
				for (JsonElement r : e.getValue().getAsJsonArray())
					add(e.getKey(), r.getAsJsonObject());
		for (JsonObject g : t("group"))
			g.addProperty("userCount", where("userGroupMapping", "groupId", id(g)).size());
	}

	public static List<JsonObject> t(String table) {
		List<JsonObject> l = tables.get(table);
		if (l == null)
			tables.put(table, l = new ArrayList<JsonObject>());
		return l;
	}

	/** Stores a row, giving it an id, a uid (paging order) and an addtime unless it has them. */
	public static JsonObject add(String table, JsonObject o) {
		seq++;
		if (!o.has("id"))
			o.addProperty("id", String.valueOf(seq));
		if (!o.has("uid"))
			o.addProperty("uid", seq);
		if (!o.has("addtime"))
			o.addProperty("addtime", now());
		t(table).add(o);
		return o;
	}

	/** A row from pairs of field name and value (nulls left out). */
	public static JsonObject row(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] instanceof Number)
				o.addProperty((String) kv[i], (Number) kv[i + 1]);
			else if (kv[i + 1] instanceof JsonElement)
				o.add((String) kv[i], (JsonElement) kv[i + 1]);
			else if (kv[i + 1] != null)
				o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
		return o;
	}

	public static JsonObject get(String table, String id) {
		return find(table, "id", id);
	}

	public static JsonObject find(String table, String field, Object value) {
		for (JsonObject o : t(table))
			if (String.valueOf(value).equals(s(o, field)))
				return o;
		return null;
	}

	public static List<JsonObject> where(String table, String field, Object value) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : t(table))
			if (String.valueOf(value).equals(s(o, field)))
				l.add(o);
		return l;
	}

	/** A copy of o with field f set to the row of table named by o's fId, e.g. join(leave, "user", "user"). */
	public static JsonObject join(JsonObject o, String f, String table) {
		JsonObject c = o.deepCopy();
		JsonObject r = get(table, s(o, f + "Id"));
		if (r != null)
			c.add(f, pub(r));
		return c;
	}

	/** A copy fit to answer with: a user without the password. */
	public static JsonObject pub(JsonObject o) {
		JsonObject c = o.deepCopy();
		c.remove("password");
		return c;
	}

	public static String s(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	public static String id(JsonObject o) {
		return s(o, "id");
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** An uploaded file, else a seed file under files/ on the class path, else null. */
	public static byte[] file(String path) throws Exception {
		if (files.containsKey(path))
			return files.get(path);
		URL u = path.lastIndexOf('.') > path.lastIndexOf('/') ? Store.class.getResource("/files" + path) : null;
		if (u == null)
			return null;
		InputStream in = u.openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
