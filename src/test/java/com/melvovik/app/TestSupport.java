package com.melvovik.app;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.melvovik.app.app.WzApplication;
import com.melvovik.app.utils.SharePre;
import com.melvovik.backend.Backend;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the backend stand-in, this test's application context, waiting on Retrofit's answers, signing in. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the backend stand-in (before RestClient loads), points WzApplication at this test's application, Bluetooth on. */
	public static void setUp() throws Exception {
		Backend.start();
		// WzApplication keeps its context in a private static, so reflection repoints it at this
		// test's application.
		Field context = WzApplication.class.getDeclaredField("sContext");
		context.setAccessible(true);
		context.set(null, RuntimeEnvironment.getApplication());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Runs the main looper until the condition holds (Retrofit answers on its own thread, then posts to the main looper). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds of at least 10 ms each gives about five seconds before timing out.
		for (int i = 0; i < 500; i++) {
			// The looper is idled before each check, so a condition already met after queued work
			// returns without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Runs the main looper for a while, for answers that change nothing a test can wait on. */
	public static void settle() throws Exception {
		// Runs a fixed 30 rounds, about 300 ms, with no condition checked.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Asks the stand-in for a verify code and returns it, read from the stand-in's SMS log. */
	public static String verifyCode(String phone) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			post("/foundation/send-verify-code/", "phone=" + phone);
		} finally {
			System.setOut(out);
		}
		// Takes the first six digits that follow the phone number, skipping any non-digits
		// between. For example, "13900000000 code 123456" gives 123456.
		Matcher m = Pattern.compile(phone + "\\D*(\\d{6})").matcher(log.toString("UTF-8"));
		if (!m.find())
			throw new AssertionError("no SMS for " + phone);
		return m.group(1);
	}

	/** Signs a phone in on the stand-in and stores the token as LoginPresenter does; returns the answer's JSON. */
	public static String signIn(String phone) throws Exception {
		String answer = post("/foundation/login/", "phone=" + phone + "&verify_code=" + verifyCode(phone));
		// The token is read by regex, not by a JSON parser. With no match, group(1) below throws
		// IllegalStateException.
		Matcher token = Pattern.compile("\"token\":\"([^\"]+)\"").matcher(answer);
		token.find();
		SharePre.getInstance().putBoolean("is_login", true);
		SharePre.getInstance().putString("user_token", token.group(1));
		// Only an id inside the user object, before any closing brace, counts. Without one,
		// user_id keeps its earlier value.
		Matcher id = Pattern.compile("\"user\":\\{[^}]*?\"id\":(\\d+)").matcher(answer);
		if (id.find())
			SharePre.getInstance().putInt("user_id", Integer.parseInt(id.group(1)));
		return answer;
	}

	/** A form POST to the stand-in, with the signed-in user's token when there is one. */
	public static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.start() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("platform", "android");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The token header is sent only while is_login is true.
		if (SharePre.getInstance().getBoolean("is_login"))
			c.setRequestProperty("Authorization", "Token " + SharePre.getInstance().getString("user_token"));
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// A 4xx or 5xx answer makes getInputStream throw, which fails the calling test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
