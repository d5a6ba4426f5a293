package com.example.ezh.home;

import ezhstub.Phone;
import ezhstub.Push;
import ezhstub.Store;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchHomeTest {
	@Test
	public void look() throws Exception {
		Phone p = new Phone();
		String s = p.start();
		System.out.println("=== start\n" + s);
		for (String st : Files.readAllLines(Paths.get("/tmp/home/steps.txt"))) {
			if (st.startsWith("#") || st.isBlank()) continue;
			if (st.startsWith("push ")) {
				String[] a = st.split(" ", 6);
				// push TYPE FROMACCOUNT TOACCOUNT TARGET CONTENT
				synchronized (Store.class) {
					Push.send(Store.id(Store.find("user", "account", a[3])), Push.box(Integer.parseInt(a[1]), Store.find("user", "account", a[2]), a[4], "组" + a[4], a.length > 5 ? a[5] : ""));
				}
				continue;
			}
			if (st.startsWith("eval ")) {
				System.out.println("=== " + st + ": " + eval(p, st.substring(5)));
				continue;
			}
			String n = p.step(st);
			System.out.println("=== " + st + "\n" + Phone.diff(s, n));
			s = n;
		}
		p.stop();
	}

	static String eval(Phone p, String what) {
		android.app.Activity a = p.activity();
		if (what.equals("intent")) return a.getIntent() + " " + a.getIntent().getExtras();
		if (what.equals("files")) return java.util.Arrays.toString(a.getCacheDir().list());
		if (what.startsWith("cat ")) try { return new String(Files.readAllBytes(Paths.get(a.getCacheDir().getPath(), what.substring(4)))); } catch (Exception e) { return e.toString(); }
		if (what.equals("notes")) {
			StringBuilder b = new StringBuilder();
			for (android.app.Notification n : org.robolectric.Shadows.shadowOf((android.app.NotificationManager) a.getSystemService("notification")).getAllNotifications())
				b.append(n.extras.getCharSequence("android.title")).append(" defaults=").append(n.defaults).append(" intent=").append(org.robolectric.Shadows.shadowOf(n.contentIntent).getSavedIntent()).append(org.robolectric.Shadows.shadowOf(n.contentIntent).getSavedIntent().getExtras()).append('\n');
			return b.toString();
		}
		return "?";
	}
}
