// The phone stand-in for local runs and tests (not a real phone): runs the app under Robolectric as a phone would.
package ezhstub;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rest of the phone around the app: it starts the stand-in servers (or uses running ones), launches the
 * launcher activity, starts the activities and services the app asks for and finishes them as the app does,
 * delivers results, runs the main looper in step with the clock while the app's threads work, has a device id
 * (setting phone.deviceId) and a location fix for the Baidu stand-in (setting baidu.location), keeps the app's
 * files between runs if phone.data names a folder, and answers the gallery, camera and file pickers.
 * Steps, one a line (names are id names, or a view's text): type NAME TEXT, click NAME, row [LIST] N [NAME],
 * button TEXT, date YYYY-MM-DD, time HH:MM, back, pick FILE, wait [SECONDS], screen, shot FILE.png,
 * touch NAME X,Y [X,Y ...] (a finger down on the view at the first point, in pixels from its top left, moved through
 * the others and lifted at the last: a tap or a drag, e.g. on a map).
 */
public class Phone {
	public static final String DEVICE_ID = System.getProperty("phone.deviceId", "8612345678901234");
	/** The longest a step waits for the app to settle, in milliseconds. */
	public long limit = 20000;

	private final Application app = RuntimeEnvironment.getApplication();
	private final File data = System.getProperty("phone.data") == null ? null : new File(System.getProperty("phone.data"), app.getPackageName());
	private final List<Shown> stack = new ArrayList<Shown>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final List<String> events = new ArrayList<String>();
	private boolean servers;
	private Intent picker;
	private Activity pickerCaller;
	private int toasts, startId;

	/** An activity on the stack and the request that started it. */
	private static class Shown {
		ActivityController<? extends Activity> controller;
		Intent request;
		int requestCode;
		Activity caller;
	}

	/** Starts the servers and the app; returns the first screen. */
	public String start() throws Exception {
		if (System.getProperty("baidu.location") == null)
			System.setProperty("baidu.location", "23.137900,113.331200,广东省广州市天河区天河路100号");
		Properties p = new Properties();
		p.load(Phone.class.getResourceAsStream("/ezh.properties"));
		URL server = new URL(p.getProperty("server"));
		try {
			new Socket(server.getHost(), server.getPort()).close();
		} catch (IOException e) {
			StandInServer.start();
			servers = true;
		}
		if (data != null && data.isDirectory()) {
			copy(data, app.getDataDir());
			app.onCreate(); // the app starts again with its saved files, as on a restarted phone
		}
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		settle(limit, true);
		return screen();
	}

	/** Stops the servers this phone started, and the app's threads as the end of its process would. */
	public void stop() throws Exception {
		if (servers)
			StandInServer.stop();
		servers = false;
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (e.getKey() != Thread.currentThread() && Arrays.toString(e.getValue()).contains(app.getPackageName() + "."))
				e.getKey().interrupt();
	}

	/** Does one step of the user's; returns the screen once the app has settled. */
	public String step(String line) throws Exception {
		events.clear();
		toasts = shadowOf(app).getShownToasts().size();
		String[] w = line.trim().split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		long wait = limit;
		if (w[0].equals("type")) {
			String[] a = arg.split("\\s+", 2);
			((TextView) find(a[0], views())).setText(a.length > 1 ? a[1] : "");
		} else if (w[0].equals("click")) {
			tap(find(arg, views()));
		} else if (w[0].equals("row")) {
			row(arg);
		} else if (w[0].equals("touch")) {
			String[] a = arg.split("\\s+");
			View v = find(a[0], views());
			for (int i = 1; i < a.length; i++) {
				String[] p = a[i].split(",");
				v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, Float.parseFloat(p[0]), Float.parseFloat(p[1]), 0));
				if (i == a.length - 1)
					v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, Float.parseFloat(p[0]), Float.parseFloat(p[1]), 0));
			}
		} else if (w[0].equals("button")) {
			View b = find(arg, views());
			if (!(b instanceof Button) || dialog() == null)
				throw new IllegalArgumentException("no dialog button " + arg);
			b.performClick();
		} else if (w[0].equals("date")) {
			String[] d = arg.split("-");
			((DatePicker) find(DatePicker.class)).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
		} else if (w[0].equals("time")) {
			String[] t = arg.split(":");
			TimePicker clock = (TimePicker) find(TimePicker.class);
			clock.setHour(Integer.parseInt(t[0]));
			clock.setMinute(Integer.parseInt(t[1]));
		} else if (w[0].equals("back")) {
			back();
		} else if (w[0].equals("pick")) {
			pick(new File(arg).getAbsoluteFile());
		} else if (w[0].equals("wait")) {
			if (arg.length() > 0)
				wait = (long) (Double.parseDouble(arg) * 1000);
		} else if (w[0].equals("shot")) {
			shot(arg);
		} else if (!w[0].equals("screen")) {
			throw new IllegalArgumentException("no such step: " + line);
		}
		settle(wait, !w[0].equals("wait") || arg.length() == 0);
		return screen();
	}

	/** The activity on top, or null on the home screen. */
	public Activity activity() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** What the user sees: the activity, its visible views, an open dialog or picker, toasts and other events of the last step, notifications. */
	public String screen() {
		StringBuilder b = new StringBuilder();
		Activity a = activity();
		b.append(a == null ? "home screen" : "activity " + a.getClass().getSimpleName()).append('\n');
		if (a != null)
			print(a.getWindow().getDecorView(), b);
		Dialog d = dialog();
		if (d != null) {
			b.append("dialog\n");
			print(d.getWindow().getDecorView(), b);
		}
		if (popup() != null) {
			b.append("pop-up\n");
			print(popup(), b);
		}
		if (picker != null)
			b.append("picker ").append(picker.getAction()).append(picker.getType() == null ? "" : " " + picker.getType()).append(" (pick FILE or back)\n");
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (Toast t : shown.subList(Math.min(toasts, shown.size()), shown.size()))
			b.append("* toast \"").append((Object) ReflectionHelpers.getField(shadowOf(t), "text")).append("\"\n");
		for (String e : events)
			b.append("* ").append(e).append('\n');
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			b.append("notification \"").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append("\" \"")
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
		return b.toString();
	}

	/** What changed from one screen to the next: all of it after a change of activity, else the lines gone (-) and come (+). */
	public static String diff(String before, String after) {
		if (!before.split("\n")[0].equals(after.split("\n")[0]))
			return after;
		List<String> old = new ArrayList<String>(Arrays.asList(before.split("\n")));
		StringBuilder b = new StringBuilder();
		for (String line : after.split("\n"))
			if (!old.remove(line))
				b.append("+ ").append(line).append('\n');
		for (String line : old)
			if (!line.startsWith("* "))
				b.append("- ").append(line).append('\n');
		return b.length() == 0 ? "(no change)\n" : b.toString();
	}

	/** Runs the main looper with the clock until the app is quiet (no due message, no working thread) or the time is up. */
	private void settle(long ms, boolean untilQuiet) throws Exception {
		long last = System.currentTimeMillis(), end = last + ms;
		for (int quiet = 0; (quiet < 3 || !untilQuiet) && last < end; Thread.sleep(20)) {
			long now = System.currentTimeMillis();
			boolean changed = false;
			try {
				shadowMainLooper().idleFor(Duration.ofMillis(now - last));
				changed = drain();
			} catch (Throwable e) {
				e.printStackTrace();
				events.add("crash: " + e);
			}
			last = now;
			quiet = changed || busy() || !shadowMainLooper().isIdle() ? 0 : quiet + 1;
		}
		if (data != null) {
			delete(data);
			copy(app.getDataDir(), data);
		}
	}

	/** True while a thread other than the main one runs Java code, waits for a lock or for an HTTP answer. */
	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread.State s = e.getKey().getState();
			if (e.getKey() != Thread.currentThread() && e.getValue().length > 0
					&& (s == Thread.State.BLOCKED || s == Thread.State.RUNNABLE && (!e.getValue()[0].isNativeMethod()
							|| Arrays.toString(e.getValue()).contains("HttpURLConnection"))))
				return true;
		}
		return false;
	}

	/** Acts on what the app asked for: activities and services to start, services to stop, activities finished. */
	private boolean drain() throws Exception {
		boolean changed = false;
		ShadowApplication s = shadowOf(app);
		for (IntentForResult i; (i = s.getNextStartedActivityForResult()) != null; changed = true)
			open(i.intent, i.requestCode);
		for (Intent i; (i = s.getNextStartedService()) != null; changed = true) {
			String name = i.getComponent().getClassName();
			if (!services.containsKey(name))
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
			services.get(name).withIntent(i).startCommand(0, ++startId);
		}
		for (Intent i; (i = s.getNextStoppedService()) != null; changed = true)
			if (services.containsKey(i.getComponent().getClassName()))
				services.remove(i.getComponent().getClassName()).destroy();
		for (String name : new ArrayList<String>(services.keySet()))
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				services.remove(name).destroy();
				changed = true;
			}
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).controller.get().isFinishing()) {
				close(i);
				changed = true;
			}
		return changed;
	}

	/** Brings an activity of the app to the top; an intent for another app is a picker (for a result) or only noted. */
	private void open(Intent intent, int requestCode) throws Exception {
		Activity caller = activity();
		ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
		if (intent.getComponent() == null && (r == null || !app.getPackageName().equals(r.activityInfo.packageName))) {
			if (requestCode >= 0) {
				picker = intent;
				pickerCaller = caller;
			} else {
				events.add("outside the app: " + intent.toUri(0));
			}
			return;
		}
		Shown s = new Shown();
		s.request = intent;
		s.requestCode = requestCode;
		s.caller = caller;
		if (caller != null)
			stack.get(stack.size() - 1).controller.pause();
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : r.activityInfo.name;
		s.controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).create();
		shadowOf((TelephonyManager) s.controller.get().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		s.controller.start().postCreate(null).resume().visible();
		if (caller != null)
			stack.get(stack.size() - 1).controller.stop();
		stack.add(s);
	}

	/** Takes a finished activity off the stack, hands its result to its caller and shows the one below. */
	private void close(int i) {
		Shown s = stack.remove(i);
		Activity a = s.controller.get();
		boolean top = i == stack.size();
		Shown below = top && i > 0 ? stack.get(i - 1) : null;
		if (top)
			s.controller.pause();
		if (below != null)
			below.controller.restart();
		if (s.requestCode >= 0 && s.caller != null && !s.caller.isDestroyed())
			shadowOf(s.caller).receiveResult(s.request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		if (below != null)
			below.controller.resume();
		if (top)
			s.controller.stop();
		s.controller.destroy();
	}

	/** The open dialog of the top activity, if any. */
	private Dialog dialog() {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity))
				c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && (!(c instanceof Activity) || c == activity()))
				found = d;
		}
		return found;
	}

	/** The visible views the user can touch: the open dialog's, else the top activity's. */
	private List<View> views() {
		List<View> list = new ArrayList<View>();
		Dialog d = dialog();
		collect(d != null ? d.getWindow().getDecorView() : popup() != null ? popup() : activity() != null ? activity().getWindow().getDecorView() : null, list);
		return list;
	}

	/** The open pop-up window's content, if any. */
	private View popup() {
		PopupWindow w = shadowOf(app).getLatestPopupWindow();
		return w != null && w.isShowing() ? w.getContentView() : null;
	}

	private static void collect(View v, List<View> list) {
		if (v == null || !v.isShown())
			return;
		list.add(v);
		if (v instanceof ViewGroup && !(v instanceof DatePicker || v instanceof TimePicker || v instanceof AbsSpinner))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), list);
	}

	/** The first view whose id name, text or description is the name, one a finger can touch if there is one. */
	private View find(String name, List<View> views) {
		View found = null;
		for (View v : views)
			if (name.equals(id(v)) || name.equals(text(v)) || v.getContentDescription() != null && name.equals(v.getContentDescription().toString())) {
				if (target(v) != null)
					return v;
				if (found == null)
					found = v;
			}
		if (found == null)
			throw new IllegalArgumentException("no view " + name);
		return found;
	}

	private View find(Class<?> type) {
		for (View v : views())
			if (type.isInstance(v))
				return v;
		throw new IllegalArgumentException("no " + type.getSimpleName());
	}

	/** What takes a touch on the view: the nearest clickable view, or the list row it is in; null if nothing. */
	private static View target(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
			if (p.isClickable() || p.getParent() instanceof AdapterView)
				return p;
		return null;
	}

	/** Touches a view as a finger does. */
	private static void tap(View v) {
		View p = target(v);
		if (p == null || p.isClickable()) {
			(p == null ? v : p).performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) p.getParent();
			int pos = list.getPositionForView(p);
			list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
		}
	}

	/** row [LIST] N [NAME]: touches row N (from 1) of the list (the first one by default), or the view NAME in it; selects item N of a spinner. */
	private void row(String arg) {
		Matcher m = Pattern.compile("(?:(\\S*\\D\\S*)\\s+)?(\\d+)(?:\\s+(.+))?").matcher(arg);
		if (!m.matches())
			throw new IllegalArgumentException("row [LIST] N [NAME]");
		AdapterView<?> list = (AdapterView<?>) (m.group(1) != null ? find(m.group(1), views()) : find(AdapterView.class));
		int pos = Integer.parseInt(m.group(2)) - 1;
		if (list instanceof AbsSpinner) {
			list.setSelection(pos);
			return;
		}
		if (list.getChildAt(pos - list.getFirstVisiblePosition()) == null) {
			list.setSelection(pos);
			shadowMainLooper().idle();
		}
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		if (row == null)
			throw new IllegalArgumentException("no row " + (pos + 1));
		List<View> inRow = new ArrayList<View>();
		collect(row, inRow);
		tap(m.group(3) == null ? row : find(m.group(3), inRow));
	}

	/** Back: cancels an open picker, else goes to the open dialog, else closes a pop-up, else to the top activity as a key press. */
	private void back() {
		Dialog d = dialog();
		if (picker != null)
			answer(Activity.RESULT_CANCELED, null);
		else if (d != null)
			d.onBackPressed();
		else if (popup() != null)
			shadowOf(app).getLatestPopupWindow().dismiss();
		else if (activity() != null)
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
				activity().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
	}

	/** Answers the open picker with the file (a camera also writes it where it was asked to). */
	private void pick(File f) throws IOException {
		if (picker == null || !f.isFile())
			throw new IllegalArgumentException(picker == null ? "no picker is open" : "no file " + f);
		Uri out = picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		final byte[] bytes = Files.readAllBytes(f.toPath());
		if (out != null && "file".equals(out.getScheme()))
			Files.write(new File(out.getPath()).toPath(), bytes);
		else if (out != null)
			shadowOf(app.getContentResolver()).registerInputStreamSupplier(out, () -> new ByteArrayInputStream(bytes));
		answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private void answer(int code, Intent result) {
		Intent request = picker;
		picker = null;
		shadowOf(pickerCaller).receiveResult(request, code, result);
	}

	/** Saves the top activity, with its open dialog over it, as a PNG file. */
	private void shot(String path) throws IOException {
		View root = activity().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View v = d.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((root.getWidth() - v.getWidth()) / 2f, (root.getHeight() - v.getHeight()) / 2f);
			v.draw(canvas);
		}
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void print(View root, StringBuilder b) {
		List<View> list = new ArrayList<View>();
		collect(root, list);
		for (View v : list) {
			String indent = "  ";
			for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent())
				if (p instanceof AdapterView && !(p instanceof AbsSpinner))
					indent += "  ";
			if (v.getParent() instanceof AdapterView && !(v.getParent() instanceof AbsSpinner))
				b.append(indent.substring(2)).append("row ").append(((AdapterView<?>) v.getParent()).getPositionForView(v) + 1).append('\n');
			String id = id(v), text = text(v);
			if (text != null && text.length() > 0 || id != null && (v instanceof TextView || v instanceof ImageView || v instanceof AdapterView || v.isClickable()))
				b.append(indent).append(v.getClass().getSimpleName()).append(id == null ? "" : " #" + id)
						.append(text == null ? "" : " \"" + text.replace("\n", "\\n") + "\"")
						.append(v instanceof AdapterView ? " " + ((AdapterView<?>) v).getCount() + " rows" : "").append('\n');
		}
	}

	private static String id(View v) {
		try {
			return v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? null : v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String text(View v) {
		if (v instanceof DatePicker)
			return ((DatePicker) v).getYear() + "-" + (((DatePicker) v).getMonth() + 1) + "-" + ((DatePicker) v).getDayOfMonth();
		if (v instanceof TimePicker)
			return ((TimePicker) v).getHour() + ":" + ((TimePicker) v).getMinute();
		if (v instanceof AbsSpinner)
			return String.valueOf(((AbsSpinner) v).getSelectedItem());
		if (!(v instanceof TextView))
			return v.getContentDescription() == null ? null : v.getContentDescription().toString();
		String text = ((TextView) v).getText().toString();
		if (text.isEmpty() && v instanceof EditText && ((TextView) v).getHint() != null)
			text = "(" + ((TextView) v).getHint() + ")";
		return v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text : text;
	}

	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		for (File f : from.listFiles())
			if (f.isDirectory())
				copy(f, new File(to, f.getName()));
			else
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static void delete(File f) {
		if (f.isDirectory())
			for (File c : f.listFiles())
				delete(c);
		f.delete();
	}
}
