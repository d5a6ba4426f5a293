// Stand-in server for tests and local runs: the push socket server (one live socket per user, JSON frames).
package ezhstub;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.example.ezh.entity.view.PushContentContainer;
import com.google.gson.JsonObject;

/**
 * PushService connects, writes its login frame (a PushContentContainer whose source is the account) and then
 * only reads JSON frames; frames go out one per write, a pause apart.
 */
public class Push {
	static ServerSocket server;
	static final Map<String, Conn> conns = new ConcurrentHashMap<String, Conn>();

	static class Conn {
		final Socket socket;
		final ExecutorService out = Executors.newSingleThreadExecutor();

		Conn(Socket socket) {
			this.socket = socket;
		}

		void write(final PushContentContainer c) {
			out.execute(() -> {
				try {
					socket.getOutputStream().write(Req.json(c).getBytes(StandardCharsets.UTF_8));
					socket.getOutputStream().flush();
					Thread.sleep(300);
				} catch (Exception e) {
					close();
				}
			});
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
			out.shutdown();
		}
	}

	static void start(int port) throws IOException {
		server = new ServerSocket(port);
		Thread t = new Thread(() -> {
			while (!server.isClosed())
				try {
					final Socket s = server.accept();
					new Thread(() -> serve(s)).start();
				} catch (IOException e) {
				}
		});
		t.setDaemon(true);
		t.start();
	}

	static void stop() throws IOException {
		server.close();
		for (Conn c : conns.values())
			c.close();
		conns.clear();
	}

	private static void serve(Socket s) {
		Conn c = new Conn(s);
		String id = null;
		try {
			byte[] b = new byte[4096];
			InputStream in = s.getInputStream();
			int n = in.read(b);
			PushContentContainer login = Req.gson.fromJson(new String(b, 0, n, StandardCharsets.UTF_8), PushContentContainer.class);
			synchronized (Store.class) {
				id = Store.id(Store.find("user", "account", login.getSource()));
			}
			final Conn old = conns.put(id, c);
			System.out.println("push: " + login.getSource() + " connected");
			if (old != null) {
				old.write(box(-999, null, login.getSource(), null, null));
				old.out.execute(() -> old.close());
			}
			while (in.read(b) >= 0)
				;
		} catch (Exception e) {
		}
		if (id != null)
			conns.remove(id, c);
		c.close();
	}

	public static boolean online(String userId) {
		return conns.containsKey(userId);
	}

	/** Writes c to the user's socket; false when the user has none. */
	public static boolean send(String userId, PushContentContainer c) {
		Conn k = conns.get(userId);
		System.out.println("push " + c.getType() + " to user " + userId + (k == null ? ": offline" : ""));
		if (k != null)
			k.write(c);
		return k != null;
	}

	/** A push from the user from (or from nobody) to target. */
	public static PushContentContainer box(int type, JsonObject from, String target, String targetName, String content) {
		PushContentContainer c = new PushContentContainer(Store.s(from, "account"));
		c.setSourceName(Store.s(from, "name"));
		c.setTarget(target);
		c.setTargetName(targetName);
		c.setType(type);
		c.setContent(content);
		return c;
	}
}
