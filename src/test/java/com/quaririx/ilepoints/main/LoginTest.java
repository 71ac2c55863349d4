/*
 * Runs the login flows against Backend under Robolectric, reading results through the app's
 * "my_pref" preferences and the static session in UserContant. The first test goes through the
 * guide, login, the main tabs and the start-up sync. It then clears the statics and starts again
 * to show the session restored from preferences. The other tests cover a wrong password, the two
 * third-party sign-ins, and a password reset by texted code with a server that fails once.
 */
package com.quaririx.ilepoints.main;

import static com.quaririx.ilepoints.main.Screens.open;
import static com.quaririx.ilepoints.main.Screens.started;
import static com.quaririx.ilepoints.main.Screens.tap;
import static com.quaririx.ilepoints.main.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TabHost;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.activity.AccountNumberActivity;
import com.quaririx.ilepoints.activity.ForgetActivity;
import com.quaririx.ilepoints.activity.MainActivity;
import com.quaririx.ilepoints.activity.PromotionDetails;
import com.quaririx.ilepoints.activity.ResetPasswordActivity;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.Promotion;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("my_pref", 0);

	@Before
	public void reset() throws Exception {
		Replies.resetStatics();
	}

	/** Job 1: guide, log in, the tabs and the start-up sync; the next start goes straight to the tabs. */
	@Test
	public void firstStartLogsInAndSyncsAndTheNextStartSkipsTheGuide() throws Exception {
		String name = Backend.newUser();
		// Starts with no session in the statics, so whatever they hold afterwards came from this
		// login.
		UserContant.USERID = UserContant.TOKEN = null;
		GuideActivity guide = open(GuideActivity.class, null);
		tap(guide, R.id.btn_guide_login);
		LoginActivity login = open(started(LoginActivity.class));
		type(login, R.id.edt_login_username, name);
		type(login, R.id.edt_login_password, "secret1");
		tap(login, R.id.btn_login);
		Intent tabs = started(MainActivity.class);
		// A successful login finishes both the login screen and the guide and clears the guide
		// flag in preferences.
		assertTrue(login.isFinishing() && guide.isFinishing());
		assertFalse(prefs.getBoolean("guide_activity", true));

		// an older local copy of the promotions, so that the server's are new
		Promotion old = new Promotion();
		// A dateUpdated of 1 keeps the local copy older than the server's; the sync then replaces
		// this single row, which the wait below sees as more than one promotion.
		old.dateUpdated = 1;
		DBWrapper db = DBWrapper.getInstance(app);
		db.insertPromotions(Collections.singletonList(old));
		MainActivity main = open(MainActivity.class, tabs);
		TabHost host = main.getTabHost();
		for (String tag : new String[] { "membership", "promotional", "integral", "more" }) {
			assertNotNull(tag, shadowOf(host).getSpecByTag(tag));
		}
		// Waits for every part of the start-up sync: promotions, clubs, hot airports and the
		// stored hotel list.
		Backend.await(() -> db.queryPromotions().size() > 1 && !db.queryClubs().isEmpty()
				&& db.queryHotAirport() != null && !prefs.getString("redeemhotel", "").isEmpty());
		// The promotional tab's badge is shown once the sync has brought in newer promotions.
		assertEquals(View.VISIBLE, host.findViewById(R.id.promotional_point).getVisibility());
		Dialog push = pushDialog();
		// Tapping the push image opens the promotion details with the promotion as a serializable
		// extra.
		push.findViewById(R.id.push_img).performClick();
		assertNotNull(started(PromotionDetails.class).getSerializableExtra("iPromotional"));

		String token = UserContant.TOKEN;
		UserContant.USERID = UserContant.TOKEN = null;
		// On this second start, with the statics cleared again, the guide finishes at once and
		// rebuilds USERID from the int user_id preference and the token as it was.
		GuideActivity again = open(GuideActivity.class, null);
		assertTrue(again.isFinishing());
		assertEquals(String.valueOf(prefs.getInt("user_id", 0)), UserContant.USERID);
		assertEquals(token, UserContant.TOKEN);
		main = open(MainActivity.class, started(MainActivity.class));
		// No second push dialog appears after the restarted tabs settle, so the latest one is
		// still the first.
		Screens.done(main, "pushRes");
		assertEquals(push, pushDialog());
	}

	/** Job 4: a wrong password doesn't log in; QQ and Weibo log in through the sign-in stand-in, with the platform's nickname. */
	@Test
	public void wrongPasswordStaysAndQqLogsIn() throws Exception {
		String name = Backend.newUser();
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.edt_login_username, name);
		type(login, R.id.edt_login_password, "wrong12");
		tap(login, R.id.btn_login);
		// The failure is only a toast: the screen stays open and no user_id is saved.
		Backend.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(prefs.contains("user_id"));

		tap(login, R.id.btn_login_qq);
		started(MainActivity.class);
		assertTrue(login.isFinishing());
		// Third-party login stores the platform name and a flag, and the server keeps the
		// platform's nickname for the user, which the account screen then shows.
		assertTrue(prefs.getBoolean("thridLogin", false));
		assertEquals("QQ", prefs.getString("thridName", null));
		assertEquals(String.valueOf(prefs.getInt("user_id", 0)), UserContant.USERID);
		assertTrue(Backend.get("http://service.example/services/v1/user/" + UserContant.USERID).contains("QQ user"));
		assertEquals("QQ user", Screens.text(open(AccountNumberActivity.class, null), R.id.txt_nick));
		tap(open(LoginActivity.class, null), R.id.btn_login_weibo);
		started(MainActivity.class);
		assertEquals("SinaWeibo user", Screens.text(open(AccountNumberActivity.class, null), R.id.txt_nick));
	}

	/**
	 * Job 5: the code goes to a known account only, resets the password, and the new one logs in; a
	 * server down for one call is told and its wait dialog goes.
	 */
	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
		String name = Backend.newUser();
		ForgetActivity forget = open(ForgetActivity.class, null);
		// An address unique to this run belongs to no account, so the code request is refused with
		// a toast.
		type(forget, R.id.forget_et, Backend.unique("nobody") + "@mail.example");
		tap(forget, R.id.forget_btn);
		Backend.await(() -> "账户不存在".equals(ShadowToast.getTextOfLatestToast()));
		type(forget, R.id.forget_et, name);
		// Only the next get_code call fails; the tap after the failure check gets the code and
		// opens the reset screen.
		Backend.failNext("/user/get_code");
		tap(forget, R.id.forget_btn);
		Screens.done(forget, "res");
		Screens.assertDown(forget);
		tap(forget, R.id.forget_btn);
		ResetPasswordActivity reset = open(started(ResetPasswordActivity.class));
		type(reset, R.id.rese_et, Backend.smsCode(name));
		type(reset, R.id.rese_et_new, "newpass1");
		type(reset, R.id.rese_et_validation, "newpass1");
		// The reset path is built from UserContant.USERID, which must already hold the account's
		// id for this failure to hit the reset call.
		Backend.failNext("/user/" + UserContant.USERID + "/reset_password");
		tap(reset, R.id.rese_btn_finish);
		Screens.assertDown(reset);
		tap(reset, R.id.rese_btn_finish);
		started(LoginActivity.class);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password checks that the reset reached the server.
		Backend.login(name, "newpass1");
	}

	/** The latest dialog that shows the push promotion. */
	private static Dialog pushDialog() {
		// A one-element array lets the lambda hand back the dialog; the loop keeps the last match
		// in getShownDialogs order.
		Dialog[] found = new Dialog[1];
		Backend.await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.findViewById(R.id.push_img) != null) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
