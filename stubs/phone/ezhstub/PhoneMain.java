// The phone stand-in for local runs and tests: reads the user's steps (a file named as the argument, or standard input) and prints what changes.
package ezhstub;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Runs itself under Robolectric, which must be the one to load the app, on a phone set to Chinese. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class PhoneMain {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("phone.steps", args.length > 0 ? args[0] : "-");
		Result result = JUnitCore.runClasses(PhoneMain.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String steps = System.getProperty("phone.steps");
		BufferedReader in = new BufferedReader(new InputStreamReader(steps.equals("-") ? System.in : new FileInputStream(steps), "UTF-8"));
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		Phone phone = new Phone();
		String screen = phone.start();
		out.print(screen);
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			out.println("> " + line);
			try {
				String next = phone.step(line);
				out.print(line.equals("screen") ? next : Phone.diff(screen, next));
				screen = next;
			} catch (Throwable e) {
				out.println("! " + e);
			}
		}
		phone.stop();
	}
}
