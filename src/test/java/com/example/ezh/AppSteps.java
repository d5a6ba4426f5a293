package com.example.ezh;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.view.PushContentContainer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ezhstub.Phone;
import ezhstub.Store;

/** Test helpers of all areas: steps and logins on the phone, another user's push socket and calls, the stand-in server's rows. */
public abstract class AppSteps {
	private static final Gson gson = new Gson();

	/** Does the steps (separated by " ; ") and asserts that the screen after the last one shows each text; returns that screen. */
	public static String see(Phone p, String steps, String... shown) throws Exception {
		String s = null;
		for (String step : steps.split(" ; "))
			s = p.step(step);
		for (String t : shown)
			assertTrue(t + " is not on\n" + s, s.contains(t));
		return s;
	}

	/** Starts the app (unless it is on), logs in with a seeded account (password 123456); asserts the screen then shows each text. */
	public static String login(Phone p, String account, String... shown) throws Exception {
		if (p.activity() == null)
			p.start();
		p.step("type et_login_account " + account);
		p.step("type et_login_password 123456");
		return see(p, "click 登录", shown);
	}

	/** Logs out whoever is in and logs the account in. */
	public static String relogin(Phone p, String account) throws Exception {
		while (!(p.activity() instanceof LoginActivity || p.activity() instanceof MainActivity))
			p.step("back");
		if (p.activity() instanceof MainActivity)
			see(p, "click 我的 ; click 设置 ; click 退出登录 ; button 确定");
		return login(p, account);
	}

	/** The account's push socket, logged in as PushService does it. */
	public static Socket online(String account) throws Exception {
		Socket s = new Socket(URLUtil.getPushHost(), URLUtil.getPushPort());
		s.getOutputStream().write(gson.toJson(new PushContentContainer(account)).getBytes(StandardCharsets.UTF_8));
		return s;
	}

	/** The next push the socket gets, waiting for it up to 10 s. */
	public static PushContentContainer next(Socket s) throws Exception {
		byte[] b = new byte[4096];
		s.setSoTimeout(10000);
		return gson.fromJson(new String(b, 0, s.getInputStream().read(b), StandardCharsets.UTF_8), PushContentContainer.class);
	}

	/** A call of the main server, or of the push server ("push/..."), as the account's phone makes it. */
	public static String call(String account, String path, String... kv) throws Exception {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("account", account);
		m.put("password", DesUtil.encryptRandom("123456", "321cvcxa"));
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		m.put("sign", Signature.getSignatureByDES(m));
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, Object> e : m.entrySet())
			b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL((path.startsWith("push/") ? URLUtil.getPushName() : URLUtil.getDomainName()) + "/" + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Adds a row to the server's table, as earlier requests would have left it. */
	public static JsonObject add(String table, Object... kv) {
		synchronized (Store.class) {
			return Store.add(table, Store.row(kv));
		}
	}

	/** Adds a row to the server's table; returns its id. */
	public static String put(String table, Object... kv) {
		return Store.id(add(table, kv));
	}

	public static JsonObject find(String table, String field, Object value) {
		synchronized (Store.class) {
			return Store.find(table, field, value);
		}
	}

	public static List<JsonObject> rows(String table, String field, Object value) {
		synchronized (Store.class) {
			return Store.where(table, field, value);
		}
	}
}
