package com.ralrovex.tcsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Starts stubs/shop_server.py once per JVM on a free port and points the app's settings at it. */
public final class ShopStub {

	private ShopStub() {
	}

	public static synchronized String start() throws Exception {
		String base = System.getProperty("tcsp.stub");
		if (base == null) {
			final Process server = new ProcessBuilder("python3", "stubs/shop_server.py", "0").redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
			String first = out.readLine();
			base = "http://" + first.substring(first.lastIndexOf(' ') + 1);
			Thread log = new Thread(() -> {
				try {
					for (String line; (line = out.readLine()) != null;) {
						System.out.println("[stub] " + line);
						System.setProperty("tcsp.stub.last", line);
					}
				} catch (Exception ignored) {
				}
			});
			log.setDaemon(true);
			log.start();
			System.setProperty("tcsp.http.address", base + "/TCSPMallHttpService/");
			System.setProperty("tcsp.image.address", base + "/call/UploadPhoto/tid/%s/rid/%s/filename/%s");
			System.setProperty("tcsp.payment.address", base + "/pay/");
			System.setProperty("tcsp.stub", base);
		}
		return base;
	}

	/** A test's own call to the stub: test/pay, test/ship, test/upgrade or test/fail with form fields. */
	public static String control(String path, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(start() + "/" + path).openConnection();
		conn.setDoOutput(true);
		try (OutputStream body = conn.getOutputStream()) {
			body.write(form.getBytes("UTF-8"));
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
			return in.readLine();
		}
	}

	/** Waits for the activity that the screen starts next, and returns its intent. */
	public static Intent started(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds, as replies from worker threads arrive. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
