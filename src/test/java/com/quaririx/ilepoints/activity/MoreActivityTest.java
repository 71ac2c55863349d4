package com.quaririx.ilepoints.activity;

import static com.quaririx.ilepoints.main.Screens.field;
import static com.quaririx.ilepoints.main.Screens.idle;
import static com.quaririx.ilepoints.main.Screens.open;
import static com.quaririx.ilepoints.main.Screens.started;
import static com.quaririx.ilepoints.main.Screens.tab;
import static com.quaririx.ilepoints.main.Screens.tap;
import static com.quaririx.ilepoints.main.Screens.text;
import static com.quaririx.ilepoints.main.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.main.GuideActivity;
import com.quaririx.ilepoints.main.Screens;
import com.quaririx.ilepoints.utils.HomeService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("my_pref", 0);

	@Before
	public void reset() throws Exception {
		Replies.resetStatics();
	}

	/**
	 * Job 7: the badge shows the server's unread count for the message types switched on, and the
	 * rows open messages, tip-off, account and about. The count just fetched is the one cached.
	 */
	@Test
	public void badgeFollowsTheServersCountAndTheRowsOpenTheirScreens() throws Exception {
		Backend.newUser();
		MainActivity main = open(MainActivity.class, null);
		Backend.await(() -> prefs.getInt("Message_Count", 0) == 1);
		assertEquals(View.VISIBLE, main.getTabHost().findViewById(R.id.more_point).getVisibility());
		ActivityController<MoreActivity> c = tab(main, "more");
		MoreActivity more = c.get();
		TextView badge = (TextView) field(more, "message");
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		int[] rows = { R.id.lyt_message, R.id.lyt_tipoff, R.id.lyt_accountnumber, R.id.lyt_about_lepoints };
		Class<?>[] screens = { MessageCentreActivity.class, TipOffActivity.class, AccountNumberActivity.class,
				AboutLepointsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tap(more, rows[i]);
			started(screens[i]);
			c.pause().stop().restart().resume();
		}

		MessageTyep types = open(MessageTyep.class, null);
		tap(types, R.id.system_message);
		tap(types, R.id.img_back);
		c.pause().stop().restart().resume();
		Screens.done(more, "mesGet");
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(0, prefs.getInt("Message_Count", -1));
	}

	/**
	 * Job 6: the account screen shows nickname and phone; the nickname and the password change (a
	 * wrong old password or a server down says so, a second tap sends nothing more); logging out
	 * clears the login and returns to the guide.
	 */
	@Test
	public void accountChangesNicknameAndPasswordAndLogsOut() throws Exception {
		String name = Backend.newUser();
		MainActivity main = open(MainActivity.class, null);
		MoreActivity more = Screens.<MoreActivity>tab(main, "more").get();
		tap(more, R.id.lyt_accountnumber);
		AccountNumberActivity account = open(started(AccountNumberActivity.class));
		Backend.await(() -> text(account, R.id.txt_phone).equals(name));
		assertEquals(name.substring(0, name.indexOf('@')), text(account, R.id.txt_nick));

		tap(account, R.id.lyt_nick);
		Intent asked = started(ModifyNickActivity.class);
		ModifyNickActivity nick = open(asked);
		type(nick, R.id.edt_nick, "Nick1");
		down(nick, "/set_nickname");
		tap(nick, R.id.txt_ok);
		Backend.await(nick::isFinishing);
		shadowOf(account).receiveResult(asked, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		assertEquals("Nick1", text(account, R.id.txt_nick));
		assertTrue(Backend.get("http://service.example/services/v1/user/" + Backend.login(name, "secret1"))
				.contains("\"nickname\":\"Nick1\""));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tap(account, R.id.lyt_modify_password);
		ModifyPasswordActivity password = open(started(ModifyPasswordActivity.class));
		type(password, R.id.edt_old_pwd, "wrong12");
		type(password, R.id.edt_new_pwd, "secret2");
		type(password, R.id.edt_suer_pwd, "secret2");
		tap(password, R.id.txt_ok);
		Backend.await(() -> "原始密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(password.isFinishing());
		type(password, R.id.edt_old_pwd, "secret1");
		down(password, "/change_password");
		tap(password, R.id.txt_ok);
		Object pending = field(password, "pg");
		tap(password, R.id.txt_ok); // nothing more is sent while the change is pending
		assertSame(pending, field(password, "pg"));
		started(AccountNumberActivity.class);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		Backend.login(name, "secret2");

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tap(account, R.id.btn_cancel);
		started(GuideActivity.class);
		idle();
		// the "finish" broadcast closes the More tab (and with it, on a device, its parent)
		assertTrue(account.isFinishing() && more.isFinishing());
		assertTrue(prefs.getAll().isEmpty());
	}

	/**
	 * Job 8: turning the lock on creates a pattern; after Home and screen-off the app asks for it on
	 * return, Back there doesn't let the user in and only the right pattern does; turning the lock off
	 * asks for it.
	 */
	@Test
	public void gestureLockAsksForThePatternAfterHomeAndScreenOff() throws Exception {
		Backend.newUser();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(HomeService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(HomeService.class, service).create();
		MoreActivity more = Screens.<MoreActivity>tab(c.get(), "more").get();
		CheckBox lock = (CheckBox) more.findViewById(R.id.is_lock);

		tap(more, R.id.is_lock);
		Intent asked = started(CreateGesturePasswordActivity.class);
		assertFalse(lock.isChecked());
		CreateGesturePasswordActivity create = open(asked);
		draw(create, 1, 5, 9);
		draw(create, 1, 5, 9);
		assertTrue(create.isFinishing());
		shadowOf(more).receiveResult(asked, shadowOf(create).getResultCode(), null);
		assertTrue(lock.isChecked() && prefs.getBoolean("lock", false));

		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		shadowOf(app).clearNextStartedActivities();
		c.pause().stop().restart().resume(); // Home alone asks for nothing
		assertNull(shadowOf(app).getNextStartedActivity());
		c.pause().stop();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		c.restart().resume();
		UnlockGesturePasswordActivity unlock = open(started(UnlockGesturePasswordActivity.class));
		unlock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		unlock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(unlock.isFinishing()); // Back leaves the app locked
		draw(unlock, 1, 2, 3);
		assertFalse(unlock.isFinishing());
		draw(unlock, 1, 5, 9);
		assertTrue(unlock.isFinishing());
		assertFalse(prefs.contains("home") || prefs.contains("home_lock"));

		tap(more, R.id.is_lock);
		started(UnlockGesturePasswordActivity.class);
		assertFalse(prefs.getBoolean("lock", true));
	}

	/** OK with the server down for the call: the screen says so, its dialog goes, and it stays. */
	private static void down(android.app.Activity screen, String call) throws Exception {
		Backend.failNext("/user/" + UserContant.USERID + call);
		tap(screen, R.id.txt_ok);
		Backend.await(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		Screens.assertDown(screen);
		assertFalse(screen.isFinishing());
	}

	/** Taps the dots in order, then OK. */
	private static void draw(android.app.Activity screen, int... dots) {
		for (int d : dots) {
			tap(screen, CreateGesturePasswordActivity.DOT_IDS[d - 1]);
		}
		tap(screen, R.id.btn_gesture_ok);
	}
}
