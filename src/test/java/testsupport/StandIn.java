// Test support for the server stand-in (standin.server.StandInServer, stand-in for the operator's server): starts it
// in this JVM and calls its test-only /standin/ endpoints; waitFor idles the main looper until a condition holds.
package testsupport;

import android.os.Looper;

import com.google.gson.JsonParser;

import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Each helper ends in call, which sends the request to StandInServer.base() plus the path. Any
 * status but 200, or any I/O failure, becomes an AssertionError, so a bad setup fails the test at
 * the point where it happens. start has to run before the first call so that a server is listening
 * at that address. post builds the URL-encoded form from name/value pairs. user and card read the
 * id field of the JSON reply through id, and phoneCard reads cardno and password. waitFor pumps
 * the main looper in short rounds between checks, and idleASecond is waitFor with a clock deadline
 * as its condition.
 */
public final class StandIn {

	/** Starts the stand-in once per JVM (the port stays bound by the first start, whichever Robolectric class loader made it). */
	public static void start() {
		// The guard is a system property, not a static field, because each Robolectric class
		// loader gets its own copy of this class's statics while system properties are shared by
		// the whole JVM.
		if (System.getProperty("standin.started") != null)
			return;
		try {
			StandInServer.start();
		} catch (BindException e) {
			// already listening: started in this JVM by another class loader, or by the README command
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		System.setProperty("standin.started", "1");
	}

	public static String get(String pathAndQuery) {
		return call("GET", pathAndQuery, null);
	}

	/** POST of form fields given as name, value, name, value... */
	public static String post(String path, String... kv) {
		StringBuilder b = new StringBuilder();
		// kv must come in pairs, since an odd count reads past the end of the array. Only values
		// are encoded: "a", "1 2" becomes a=1+2.
		for (int i = 0; i < kv.length; i += 2)
			b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		return call("POST", path, b.toString());
	}

	/** The last SMS code the stand-in's gateway sent to the mobile ("" if none). */
	public static String smsCode(String mobile) {
		// mobile goes into the query as it is, without encoding.
		return get("/standin/sms?mobile=" + mobile);
	}

	/** Registers a user (or finds it) without an SMS code; returns its uid. */
	public static int user(String mobile, String password) {
		return id(post("/standin/user", "mobile", mobile, "password", password));
	}

	/** Credits the phone balance of a registered mobile (valid_time yyyy/MM/dd). */
	public static void credit(String mobile, String amount, String validTime) {
		post("/standin/credit", "mobile", mobile, "balance", amount, "valid_time", validTime);
	}

	/** Issues an unused recharge card (kind "video" or "flow") to a user; returns its id. */
	public static int card(int uid, String kind) {
		return id(post("/standin/card", "uid", "" + uid, "kind", kind));
	}

	/** Issues an unused phone-bill recharge card of the amount; returns {card number, password}. */
	public static String[] phoneCard(String amount) {
		com.google.gson.JsonObject c = JsonParser.parseString(post("/standin/phonecard", "amount", amount)).getAsJsonObject();
		return new String[] { c.get("cardno").getAsString(), c.get("password").getAsString() };
	}

	static int id(String json) {
		return JsonParser.parseString(json).getAsJsonObject().get("id").getAsInt();
	}

	static String call(String method, String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.base() + path).openConnection();
			c.setRequestMethod(method);
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = c.getResponseCode();
			// A non-200 reply is read from the error stream, which can be null; that gives an
			// empty body in the failure message.
			try (InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream()) {
				String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				if (status != 200)
					throw new AssertionError(method + " " + path + ": HTTP " + status + " " + body);
				return body;
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper for about a second, so late answers land (and what they throw shows) within the test. */
	public static void idleASecond() {
		long until = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	/** Idles the main looper until cond holds; fails after about 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		// cond is tested after each idle, so a condition that already holds returns after a single
		// idle and without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met within 10 s");
			try {
				// The 20 ms pause gives worker threads time to post their answers to the looper
				// before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
