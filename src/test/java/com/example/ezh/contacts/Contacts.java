package com.example.ezh.contacts;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;

import com.example.ezh.AppSteps;
import com.example.ezh.entity.view.PushContentContainer;
import com.google.gson.Gson;

import ezhstub.Phone;

/**
 * Shared by the contacts and chat tests: the phone of the user under test, and the other user of a two-user job as
 * that user's own phone meets the servers (the push socket and the calls it makes), and the stand-in server's state.
 */
public abstract class Contacts extends AppSteps {
	protected Phone p;
	private final List<Socket> sockets = new ArrayList<Socket>();
	private static final Gson gson = new Gson();

	/** Starts the app and logs in with a seeded account. */
	protected void login(String account) throws Exception {
		p = new Phone();
		p.limit = 60000;
		login(p, account);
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
		return see(p, step, texts);
	}

	/** The other user's push socket, logged in as PushService does it; the pushes it gets land in the list. */
	protected List<PushContentContainer> socket(String account) throws Exception {
		final Socket s = online(account);
		sockets.add(s);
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
}
