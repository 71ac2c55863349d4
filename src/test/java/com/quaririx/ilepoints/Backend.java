package com.quaririx.ilepoints;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quaririx.ilepoints.constant.Time;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.utils.HttpGetTask;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.LoginTaskHttps;
import com.quaririx.ilepoints.utils.RegisterFinishPost;
import com.quaririx.ilepoints.utils.RegisterPost;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: waiting for the app's background tasks, a fresh logged-in user of the stand-in
 * server, the local data that MainActivity's start-up sync stores, and the codes the server "texts".
 */
public final class Backend {

	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);

	/** Runs the main looper until cond holds (the app's AsyncTasks run on real threads); fails after 20 s. */
	public static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A name no earlier test has used. */
	public static String unique(String prefix) {
		return prefix + SEQ.incrementAndGet();
	}

	/**
	 * Creates, activates and logs in a new e-mail user through the app's own tasks, as RegisterActivity's
	 * e-mail path does, and sets UserContant.USERID and TOKEN. Returns the user name; the password is
	 * "secret1".
	 */
	public static String newUser() throws Exception {
		String name = unique("u") + "@mail.example";
		Map<String, String> create = new HashMap<String, String>();
		create.put("username", name);
		create.put("password", "secret1");
		create.put("loginway", "1");
		int userId = JSONRegister.getRegister((String) new RegisterPost(
				"https://service.example/services/v1/user/create").execute(create).get()).getUserID();
		Map<String, String> activate = new HashMap<String, String>();
		activate.put("password", "secret1");
		activate.put("code", "123456");
		assertTrue(0 == JSONRegister.getReply((String) new RegisterFinishPost(null,
				"https://service.example/services/v1/user/" + userId + "/activate").execute(activate).get()).getCode());
		login(name, "secret1");
		return name;
	}

	/** Logs in through LoginTaskHttps as the app does and sets UserContant; returns the user id. */
	public static int login(String name, String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("j_username", name);
		params.put("j_password", password);
		params.put("loginway", "2");
		String[] reply = new LoginTaskHttps().execute("https://service.example/services/v1/login?", params).get();
		int[] login = new ParseJson().getLoginJson(reply[0]);
		assertTrue("login of " + name, login[0] == 0);
		UserContant.USERID = String.valueOf(login[1]);
		UserContant.TOKEN = reply[1];
		return login[1];
	}

	/** The body of a GET through the app's HttpGetTask (with the user's token). */
	public static String get(String url) {
		try {
			return new HttpGetTask().execute(url).get()[0];
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Stores the clubs, promotions, card colours, hot airports and redeeming hotels as MainActivity's start-up sync does. */
	public static void syncLocalData(Context context) throws Exception {
		String base = "http://service.cardkeeper.example/services/v1/";
		DBWrapper db = DBWrapper.getInstance(context);
		db.insertClub(ParseJson.getClubCards(get(base + "club?refresh=true&status=0")));
		db.insertPromotions(ParseJson.getPromotions(get(base + "promotion?endDateLow="
				+ URLEncoder.encode(Time.getLastMonthTime(), "UTF-8") + "&userId=" + UserContant.USERID)));
		db.insertHotAirport(ParseJson.getCity(get(base + "redeem/airport/hot")));
		db.insertParams(ParseJson.getParams(get(base + "params")));
		StringBuilder hotels = new StringBuilder();
		for (com.quaririx.ilepoints.model.RedeemHotel h : ParseJson.getRedeemHotels(get(base + "club/redeem"))) {
			hotels.append(hotels.length() == 0 ? "" : ",").append(h.idClub).append('|').append(h.clubDisplayname);
		}
		context.getSharedPreferences("my_pref", 0).edit().putString("redeemhotel", hotels.toString()).commit();
	}

	/** Makes the stand-in server answer the next call to that path (after /services/v1) with 503, as when it is down. */
	public static void failNext(String path) throws Exception {
		new java.net.URL("http://service.example/stub/fail?path=/services/v1" + path).openStream().close();
	}

	/** The last code that the stand-in server "texted" to the recipient. */
	public static String smsCode(String recipient) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stub.dir"), "sms.txt"),
				StandardCharsets.UTF_8);
		for (int i = lines.size() - 1; i >= 0; i--) {
			String[] parts = lines.get(i).split(" ");
			if (parts[0].equals(recipient)) {
				return parts[1];
			}
		}
		throw new AssertionError("no code for " + recipient);
	}
}
