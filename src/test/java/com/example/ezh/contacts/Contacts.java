package com.example.ezh.contacts;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;

import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.view.PushContentContainer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ezhstub.Phone;
import ezhstub.Store;

/**
 * Shared by the contacts and chat tests: the phone of the user under test, and the other user of a two-user job as
 * that user's own phone meets the servers (the push socket and the calls it makes), and the stand-in server's state.
 */
public abstract class Contacts {
	protected Phone p;
	private final List<Socket> sockets = new ArrayList<Socket>();
	private static final Gson gson = new Gson();

	/** Starts the app and logs in with a seeded account. */
	protected void login(String account) throws Exception {
		p = new Phone();
		p.limit = 60000;
		p.start();
		p.step("type et_login_account " + account);
		p.step("type et_login_password 123456");
		p.step("click 登录");
	}

	@After
	public void stop() throws Exception {
		for (Socket s : sockets)
			s.close();
		if (p != null)
			p.stop();
	}

	/** Does a step and asserts that the screen then shows each text; returns the screen. */
	protected String see(String step, String... texts) throws Exception {
		String s = p.step(step);
		for (String t : texts)
			assertTrue(t + " is not on\n" + s, s.contains(t));
		return s;
	}

	/** Adds a row to the server's table, as earlier requests of the app would have left it. */
	protected static String put(String table, Object... kv) {
		synchronized (Store.class) {
			return Store.id(Store.add(table, Store.row(kv)));
		}
	}

	protected static List<JsonObject> rows(String table, String field, Object value) {
		synchronized (Store.class) {
			return Store.where(table, field, value);
		}
	}

	/** The other user's push socket, logged in as PushService does it; the pushes it gets land in the list. */
	protected List<PushContentContainer> socket(String account) throws Exception {
		final Socket s = new Socket(URLUtil.getPushHost(), URLUtil.getPushPort());
		sockets.add(s);
		s.getOutputStream().write(gson.toJson(new PushContentContainer(account)).getBytes(StandardCharsets.UTF_8));
		final List<PushContentContainer> got = new CopyOnWriteArrayList<PushContentContainer>();
		new Thread(() -> {
			byte[] b = new byte[4096];
			try {
				for (int n; (n = s.getInputStream().read(b)) > 0;)
					got.add(gson.fromJson(new String(b, 0, n, StandardCharsets.UTF_8), PushContentContainer.class));
			} catch (Exception e) {
			}
		}).start();
		Thread.sleep(300);
		return got;
	}

	/** The n-th push (from 1) in the list, waiting for it up to 10 s. */
	protected static PushContentContainer nth(List<PushContentContainer> got, int n) throws InterruptedException {
		for (int i = 0; i < 100 && got.size() < n; i++)
			Thread.sleep(100);
		return got.size() < n ? null : got.get(n - 1);
	}

	/** A call of the main server, or of the push server ("push/..."), as the other user's phone makes it. */
	protected static String call(String account, String path, String... kv) throws Exception {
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
}
