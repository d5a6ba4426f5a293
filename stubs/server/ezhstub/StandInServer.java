// Stand-in server for tests and local runs: the app's backend (/ezhServer, /ezhManage) and push server in one process.
package ezhstub;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Ports and paths come from /ezh.properties: server and manage (one HTTP port), push (the push HTTP calls),
 * push.port (the push socket). A call is registered by its path after the context, e.g. "main/login.app"
 * or "push/heartbeat"; its answer is a String as is, byte[] as is, null as 404, anything else as JSON.
 * A GET of a path that is no call serves a file (see Store.file): the APK download under /ezhManage.
 */
public class StandInServer {
	public interface Call {
		Object run(Req r) throws Exception;
	}

	static final Map<String, Call> calls = new HashMap<String, Call>();
	static final List<HttpServer> servers = new ArrayList<HttpServer>();
	static ExecutorService pool;

	public static void main(String[] args) throws Exception {
		start();
	}

	public static void on(String path, Call call) {
		calls.put(path, call);
	}

	public static synchronized void start() throws Exception {
		Properties p = new Properties();
		p.load(StandInServer.class.getResourceAsStream("/ezh.properties"));
		Store.load();
		calls.clear();
		AccountApi.routes();
		PushApi.routes();
		ChatApi.routes();
		AttendanceApi.routes();
		HomeApi.routes();
		CurriculumApi.routes();
		FenceApi.routes();
		NoticeApi.routes();
		TaskApi.routes();
		pool = Executors.newCachedThreadPool();
		Map<Integer, HttpServer> byPort = new HashMap<Integer, HttpServer>();
		for (String k : new String[] { "server", "manage", "push" }) {
			URL u = new URL(p.getProperty(k));
			if (!byPort.containsKey(u.getPort())) {
				HttpServer s = HttpServer.create(new InetSocketAddress(u.getPort()), 0);
				s.setExecutor(pool);
				byPort.put(u.getPort(), s);
			}
			byPort.get(u.getPort()).createContext(u.getPath(), x -> handle(x));
		}
		servers.addAll(byPort.values());
		for (HttpServer s : servers)
			s.start();
		Push.start(Integer.parseInt(p.getProperty("push.port")));
		System.out.println("stand-in server: " + p.getProperty("server") + ", " + p.getProperty("push") + ", push socket " + p.getProperty("push.port"));
	}

	public static synchronized void stop() throws Exception {
		for (HttpServer s : servers)
			s.stop(0);
		servers.clear();
		pool.shutdown();
		Push.stop();
	}

	private static void handle(HttpExchange x) {
		String path = x.getRequestURI().getPath().substring(x.getHttpContext().getPath().length()).replaceFirst("^/", "");
		Object out;
		int status = 200;
		try {
			Req r = new Req(x);
			Call c = calls.get(path);
			synchronized (Store.class) {
				out = c != null ? c.run(r) : path.isEmpty() ? "" : Store.file("/" + path);
			}
			if (out == null) {
				status = 404;
				out = "no such call or file: " + path;
			}
		} catch (Req.No e) {
			out = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e);
		}
		System.out.println(x.getRequestMethod() + " " + x.getRequestURI().getPath() + " -> " + status);
		try {
			byte[] b = out instanceof byte[] ? (byte[]) out
					: (out instanceof String ? (String) out : Req.json(out)).getBytes(StandardCharsets.UTF_8);
			if (!(out instanceof byte[]))
				x.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
			x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
			OutputStream os = x.getResponseBody();
			os.write(b);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
