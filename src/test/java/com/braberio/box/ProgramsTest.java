/*
 * Runs the JSONParser and GooglePeripheral main methods against the stub server and checks what
 * they print. run swaps System.out for a UTF-8 buffer, restores it in finally even when the
 * program throws, and returns the buffered text.
 */
package com.braberio.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braberio.box.services.GooglePeripheral;
import com.braberio.box.services.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/** The two programs with a main method, run against the stub server. */
public class ProgramsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		Support.startServer();
	}

	/** What a program's main method prints. */
	static String run(ThrowingRunnable program) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			program.run();
		} finally {
			System.setOut(stdout);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Like Runnable, but run may throw, so main methods with checked exceptions can be passed as
	 * lambdas.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	public void jsonParserPrintsTheServersTables() throws Exception {
		String out = run(() -> JSONParser.main(new String[0]));
		// Each title must be printed on a line of its own, ending in the platform line separator.
		for (String title : new String[] { "常用网址", "实用工具", "装机必备", "位置导航", "最新网址", "http://toutiao.example.com/" }) {
			assertTrue(title, out.contains(title + System.lineSeparator()));
		}
	}

	@Test
	public void googlePeripheralPrintsTheNearestPlaces() throws Exception {
		String out = run(() -> GooglePeripheral.main(new String[0]));
		// Entries are separated by a row of tildes. The check counts the split pieces minus one,
		// which must be 10.
		assertEquals("a page of ten", 10, out.split("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~").length - 1);
		assertTrue(out.contains("国贸面馆" + System.lineSeparator() + "朝阳区光华路5号" + System.lineSeparator() + "010-62883910"));
	}
}
