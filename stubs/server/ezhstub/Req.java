// Stand-in server for tests and local runs: one request, its form or multipart params, session and checked user.
package ezhstub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.Signature;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

public class Req {
	/** The key every transport password of the app is encrypted with. */
	public static final String KEY = "321cvcxa";
	public static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	/** A refused call: its message is the answer the app shows. */
	public static class No extends RuntimeException {
		public No(String message) {
			super(message);
		}
	}

	public static class Part {
		public String name, filename;
		public byte[] data;
	}

	public final Map<String, String> params = new HashMap<String, String>();
	public final List<Part> files = new ArrayList<Part>();
	final String sid;
	private JsonObject me;

	Req(HttpExchange x) throws Exception {
		if (x.getRequestURI().getRawQuery() != null)
			form(x.getRequestURI().getRawQuery());
		byte[] body = x.getRequestBody().readAllBytes();
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/"))
			multipart(body, "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
		else
			form(new String(body, StandardCharsets.UTF_8));
		String cookie = x.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
		if (m.find() && Store.sessions.containsKey(m.group(1))) {
			sid = m.group(1);
		} else {
			sid = UUID.randomUUID().toString().replace("-", "");
			Store.sessions.put(sid, new HashMap<String, String>());
			x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		}
		if (params.containsKey("sign")) {
			HashMap<String, Object> signed = new HashMap<String, Object>(params);
			if (!String.valueOf(signed.remove("sign")).equals(Signature.getSignatureByDES(signed)))
				throw new No("签名错误");
		}
	}

	private void form(String s) {
		for (String kv : s.split("&"))
			if (kv.length() > 0) {
				int i = kv.indexOf('=');
				params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
	}

	private void multipart(byte[] b, String bound) {
		String latin = new String(b, StandardCharsets.ISO_8859_1);
		for (int at = latin.indexOf(bound), next; at >= 0 && (next = latin.indexOf(bound, at + bound.length())) >= 0; at = next) {
			int head = at + bound.length() + 2, body = latin.indexOf("\r\n\r\n", head) + 4;
			String h = new String(b, head, body - head, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(h), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
			if (!name.find())
				continue;
			byte[] data = Arrays.copyOfRange(b, body, next - 2);
			if (file.find()) {
				Part p = new Part();
				p.name = name.group(1);
				p.filename = file.group(1);
				p.data = data;
				files.add(p);
			} else {
				params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	public String p(String name) {
		return params.get(name);
	}

	/** The user of account, whose password (DES with KEY) must match; refused otherwise. */
	public JsonObject me() {
		if (me == null) {
			JsonObject u = Store.find("user", "account", p("account"));
			if (u == null || !Store.s(u, "password").equals(plain("password")))
				throw new No("账号或密码错误");
			me = u;
		}
		return me;
	}

	/** A password param decrypted the way the app encrypted it. */
	public String plain(String name) {
		try {
			return DesUtil.decryptRandom(p(name), KEY);
		} catch (RuntimeException e) {
			throw new No("账号或密码错误");
		}
	}

	public Map<String, String> session() {
		return Store.sessions.get(sid);
	}

	/** Refuses unless code is the last SMS code this session got for phone; a code serves once. */
	public void code(String phone) {
		Map<String, String> s = session();
		if (p("code") == null || !p("code").equals(s.get("code")) || !String.valueOf(phone).equals(s.get("phone")))
			throw new No("验证码错误");
		s.remove("code");
	}

	/** A page of rows, newest first: rows newer than uid, or pageSize rows from offset page; data is a JSON string. */
	public JsonObject page(List<JsonObject> rows) {
		List<JsonObject> l = new ArrayList<JsonObject>(rows);
		l.sort((a, b) -> b.get("uid").getAsInt() - a.get("uid").getAsInt());
		int from = p("page") == null ? 0 : Integer.parseInt(p("page"));
		int size = p("pageSize") == null ? 10 : Integer.parseInt(p("pageSize"));
		if (p("uid") != null)
			l.removeIf(o -> o.get("uid").getAsInt() <= Integer.parseInt(p("uid")));
		else
			l = l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()));
		JsonObject o = new JsonObject();
		o.addProperty("page", from + l.size());
		o.addProperty("data", json(l));
		return o;
	}

	public static String json(Object o) {
		return gson.toJson(o);
	}
}
