/*
 * Robolectric tests that drive MainActivity through four cases: the update prompt and its
 * download, the start-up sync of club colours, the Back confirmation, and a promotion that arrives
 * by push. Before each test, static state is reset and a new user is set up. Each test then opens
 * screens, waits for asynchronous work to land, and checks the dialogs, started services and
 * intents, preferences or database rows that result.
 */
package com.quaririx.ilepoints.activity;

import static com.quaririx.ilepoints.main.Screens.idle;
import static com.quaririx.ilepoints.main.Screens.open;
import static com.quaririx.ilepoints.main.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.main.GuideActivity;
import com.quaririx.ilepoints.main.Screens;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.utils.UpdateService;

import cn.jpush.android.api.JPushInterface;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The application is shared by every test method; prefs is the "my_pref" file in mode 0
	 * (MODE_PRIVATE), where the app keeps its login and the pending push promotion.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("my_pref", 0);

	/**
	 * Runs before every test so that statics and the user left by one test don't leak into the
	 * next.
	 */
	@Before
	public void reset() throws Exception {
		Replies.resetStatics();
		Backend.newUser();
	}

	/** Job 9: the server's 1.2.0 is newer than the app's 1.0: the prompt offers it and the service downloads it over https. */
	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		open(MainActivity.class, null);
		// The version check runs asynchronously, so the prompt is read only once a dialog exists.
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(prompt).getTitle().toString());
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("1.2.0"));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the main looper so that the work queued by the click has started the service
		// before the queue is read.
		idle();
		Intent download = shadowOf(app).getNextStartedService();
		// Other services can be queued before the download, so intents are skipped until the
		// UpdateService one turns up.
		while (!download.getComponent().getClassName().equals(UpdateService.class.getName())) {
			download = shadowOf(app).getNextStartedService();
		}
		assertTrue(download.getStringExtra("url").startsWith("https://"));
		// The service is run by hand with the captured intent; startCommand gets flags 0 and start
		// id 1.
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		Intent install = started(null);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A non-empty file at the install intent's path shows that the download actually wrote
		// bytes.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	/** Job 9: an app newer than the server's 1.2.0 (1.10-beta: a part of two digits and a suffix) is offered nothing. */
	@Test
	public void olderServerVersionIsNotOffered() throws Exception {
		// As strings "1.10" sorts before "1.2", but part by part 10 > 2. So the comparison has to
		// be numeric and cope with the "-beta" suffix for no prompt to appear.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10-beta";
		Screens.done(open(MainActivity.class, null), "res");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Issue 12: the start-up sync stores each club's card and detail colours under its params key. */
	@Test
	public void startUpStoresTheClubColours() throws Exception {
		DBWrapper db = DBWrapper.getInstance(app);
		open(MainActivity.class, null);
		// The sync is asynchronous, so the test waits until queryParams returns any rows; its
		// result is JSON keyed by club.
		Backend.await(() -> !db.queryParams().isEmpty());
		JSONObject jinting = new JSONObject(db.queryParams()).getJSONObject("jinting");
		assertEquals("#8B1A1A #B84A4A", jinting.getString("cardColor") + " " + jinting.getString("detailColor"));
	}

	/** Job 10: Back on the main screen asks first; cancel stays, OK closes. */
	@Test
	public void backAsksBeforeClosing() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		// Negative first: the assertFalse on the second pass shows that cancelling left the
		// activity open. Positive second, so the check after the loop sees it finishing.
		for (int which : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("你确定要退出吗?", shadowOf(ask).getTitle().toString());
			assertFalse(main.isFinishing());
			ask.getButton(which).performClick();
			idle();
		}
		assertTrue(main.isFinishing());
	}

	/** Job 11: an opened push stores its promotion and starts the app, whose main screen opens the details. */
	@Test
	public void pushedPromotionOpensOnTheNextStart() throws Exception {
		// commit() writes synchronously, so the login and the guide flag are stored before the
		// broadcast is handled.
		prefs.edit().putInt("user_id", Integer.parseInt(UserContant.USERID)).putString("user_token", UserContant.TOKEN)
				.putBoolean("guide_activity", false).commit();
		// The extras JSON carries promotionId "2" as a string; the receiver stores it and starts
		// the app.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"promotionId\":\"2\"}"));
		// With a login already stored, the guide finishes straight away instead of staying on
		// screen.
		GuideActivity guide = open(started(GuideActivity.class));
		assertTrue(guide.isFinishing());
		open(started(MainActivity.class));
		Promotion shown = (Promotion) started(PromotionDetails.class).getSerializableExtra("promotional");
		assertEquals(2, shown.idPromotion);
		// The stored push promotion is blanked to "", so a later start doesn't open the details
		// again.
		assertEquals("", prefs.getString("pushpromotion", null));
	}
}
