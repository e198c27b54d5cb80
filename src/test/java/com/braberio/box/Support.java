/*
 * Tests start Main with launch() or home(), which keep its controller in the static main field,
 * then wait on the screen with runUntil() together with find() or started(); all view lookups
 * share one pre-order walk of the view tree. The stub server is a separate java process, started
 * only when nothing answers on port 80 and ended by a shutdown hook with the JVM.
 */
package com.braberio.box;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braberio.box.models.Item;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its user does and reads its screens; starts and stops the stub server. */
final class Support {

	static final File SERVER_LOG = new File("target/stub-server.log");
	/**
	 * The server's process is kept in the JVM's properties, which every class loader shares:
	 * Robolectric loads this class anew in each of its sandboxes.
	 */
	private static final String SERVER = "box.stubServerProcess";
	/** The last Main launched, to hand it the intents it is sent. */
	static ActivityController<Main> main;

	/** Main, launched with the launcher intent. */
	static ActivityController<Main> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() takes the activity through create, start, resume and visible, so its views are
		// attached and laid out on return.
		return main = Robolectric.buildActivity(Main.class, intent).setup();
	}

	static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Starts this screen with the intent that another screen sent. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Takes the device's network away. */
	static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// With the shadow's active network info set to null, getActiveNetworkInfo() returns null
		// for the rest of the test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Main launched from the launcher, once its main screen shows. */
	static Main home() {
		Main main = launch().get();
		runUntil(() -> find(main.getWindow().getDecorView(), "常用网址") != null);
		return main;
	}

	/** The next activity this one started, waiting for it while the main looper runs. */
	static Intent started(Activity from) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity() takes the intent off the shadow's queue, so the first non-null
		// result ends the wait and is not seen again.
		runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper in step with real time until the condition holds, for 10 s at most. */
	static void runUntil(BooleanSupplier condition) {
		boolean done = condition.getAsBoolean();
		// 1000 rounds of 10 ms make the 10 s limit; each round advances the looper's clock 10 ms,
		// then sleeps 10 ms so other threads get real time too.
		for (int i = 0; i < 1000 && !done; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			done = condition.getAsBoolean();
		}
		if (!done) {
			throw new AssertionError("timed out");
		}
	}

	/** Every view of this type under the view, the view itself included, in order. */
	static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> out = new ArrayList<T>();
		// Pre-order, with children by index: a view comes before its children, so first in find
		// and field means first in this order.
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return out;
	}

	/** The texts of every TextView (buttons too) under the view, in order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		for (TextView tv : views(view, TextView.class)) {
			out.add(tv.getText().toString());
		}
		return out;
	}

	/** The first view under root that shows exactly this text, or null. */
	static TextView find(View root, String text) {
		for (TextView tv : views(root, TextView.class)) {
			if (text.equals(tv.getText().toString())) {
				return tv;
			}
		}
		return null;
	}

	/** The first text field under root with this hint. */
	static EditText field(View root, String hint) {
		for (EditText et : views(root, EditText.class)) {
			// String.valueOf turns a missing hint into the text null, so equals never gets null
			// and a field without a hint matches only the hint null.
			if (hint.equals(String.valueOf(et.getHint()))) {
				return et;
			}
		}
		return null;
	}

	static Item item(String name, String url) {
		Item item = new Item();
		item.name = name;
		item.url = url;
		return item;
	}

	/** Starts the stub server (stubs/server) on port 80 unless it answers already. */
	static synchronized void startServer() throws Exception {
		if (serverUp()) {
			return;
		}
		// Runs StubServer.java as a single-file program with this JDK's launcher, by a path
		// relative to the working directory; stdout and stderr both go to the log, which each
		// start overwrites.
		System.getProperties().put(SERVER, new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/StubServer.java").redirectErrorStream(true).redirectOutput(SERVER_LOG).start());
		Runtime.getRuntime().addShutdownHook(new Thread(Support::stopServer));
		// Waits up to 300 times 100 ms, about 30 s; if nothing answers by then, it returns all the
		// same.
		for (int i = 0; i < 300 && !serverUp(); i++) {
			Thread.sleep(100);
		}
	}

	static synchronized void stopServer() {
		Process server = (Process) System.getProperties().remove(SERVER);
		if (server != null) {
			server.destroy();
			try {
				server.waitFor();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static boolean serverUp() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Whether the stub server has printed this line. */
	static boolean serverPrinted(String line) {
		try {
			// The whole log is reread on each call and only overwritten when a server starts, so a
			// line printed earlier in the same server's run also matches; an unreadable log gives
			// false.
			return new String(Files.readAllBytes(SERVER_LOG.toPath()), StandardCharsets.UTF_8).contains(line);
		} catch (Exception e) {
			return false;
		}
	}
}
