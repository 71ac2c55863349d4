/*
 * Drives the guide, register and register-finish screens as a user would, waiting on
 * Screens.started for each screen the app asks for. It then checks the toasts, the wait dialog pg,
 * which screens are finishing and what the app stored in its preferences. Backend supplies unique
 * names, texted codes and one-shot request failures, so each retry path runs once.
 */
package com.quaririx.ilepoints.main;

import static com.quaririx.ilepoints.main.Screens.open;
import static com.quaririx.ilepoints.main.Screens.started;
import static com.quaririx.ilepoints.main.Screens.tap;
import static com.quaririx.ilepoints.main.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.activity.MainActivity;
import com.quaririx.ilepoints.activity.RegisterFinishActivity;
import com.quaririx.ilepoints.constant.UserContant;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * The preferences file that user_id and guide_activity are read from after registration.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", 0);

	@Before
	public void reset() throws Exception {
		Replies.resetStatics();
	}

	/**
	 * Job 2: a phone number, after a password too short; the code that was texted (a resent one
	 * replaces it) activates the account, which is logged in; a server down once is told.
	 */
	@Test
	public void phoneRegistrationNeedsTheLatestTextedCode() throws Exception {
		// This gives an eleven-digit number when unique returns up to nine digits: unique 42 gives
		// 13000000042. unique must return only digits or parseLong throws.
		String phone = String.format("13%09d", Long.parseLong(Backend.unique("")));
		GuideActivity guide = open(GuideActivity.class, null);
		tap(guide, R.id.btn_guide_register);
		RegisterActivity register = open(started(RegisterActivity.class));
		type(register, R.id.edt_phone, phone);
		// The password goes into regiset_et_validation. Five characters are below the six the
		// toast asks for, so the screen refuses it.
		type(register, R.id.regiset_et_validation, "12345");
		tap(register, R.id.btn_register_register);
		assertEquals("密码长度不能少于6位或大于14位", ShadowToast.getTextOfLatestToast());
		type(register, R.id.regiset_et_validation, "secret1");
		tap(register, R.id.btn_register_register);
		// Kept because its userId extra builds the activation path that is failed once below.
		Intent next = started(RegisterFinishActivity.class);
		RegisterFinishActivity finish = open(next);
		String first = Backend.smsCode(phone);

		// the resend button comes back when the countdown ends
		Field time = RegisterFinishActivity.class.getDeclaredField("time");
		// time is private. Setting it to 1 shortens the countdown, so the await below soon sees
		// the resend button enabled.
		time.setAccessible(true);
		time.setInt(finish, 1);
		Backend.await(() -> finish.findViewById(R.id.reg_btn_send).isEnabled());
		tap(finish, R.id.reg_btn_send);
		// Waits for the resend task in field res to finish, so the code read next is the resent
		// one.
		Screens.done(finish, "res");
		String second = Backend.smsCode(phone);
		assertNotEquals(first, second);
		// Once a second code has been sent, the first one is refused.
		type(finish, R.id.reg_et_finish, first);
		tap(finish, R.id.reg_btn_finish);
		assertEquals("验证码无效，请重新获取", ShadowToast.getTextOfLatestToast());
		type(finish, R.id.reg_et_finish, second);
		// For userId 7 this fails the next request to /user/7/activate; 0 is used if the extra is
		// missing.
		Backend.failNext("/user/" + next.getIntExtra("userId", 0) + "/activate");
		tap(finish, R.id.reg_btn_finish);
		Screens.assertDown(finish);
		tap(finish, R.id.reg_btn_finish);
		started(MainActivity.class);
		assertTrue(finish.isFinishing() && register.isFinishing() && guide.isFinishing());
		assertEquals(String.valueOf(prefs.getInt("user_id", 0)), UserContant.USERID);
		// The default true makes a missing key fail, so the guide flag must have been written as
		// false.
		assertFalse(prefs.getBoolean("guide_activity", true));
	}

	/**
	 * Job 3: an e-mail address, after a password too short, two looks at the terms and a server down
	 * once, is created, activated and logged in in one go.
	 */
	@Test
	public void emailRegistrationLogsInAtOnce() throws Exception {
		GuideActivity guide = open(GuideActivity.class, null);
		tap(guide, R.id.btn_guide_register);
		RegisterActivity register = open(started(RegisterActivity.class));
		type(register, R.id.edt_phone, Backend.unique("e") + "@mail.example");
		type(register, R.id.regiset_et_validation, "abc");
		tap(register, R.id.btn_register_register);
		assertEquals("密码长度不能少于6位或大于14位", ShadowToast.getTextOfLatestToast());
		// The terms link must work more than once; started drops any other screens opened
		// meanwhile.
		for (int look = 0; look < 2; look++) {
			tap(register, R.id.txt_registration);
			started(RegistrationActivity.class);
		}
		type(register, R.id.regiset_et_validation, "secret1");
		Backend.failNext("/user/create");
		tap(register, R.id.btn_register_register);
		Screens.assertDown(register);
		tap(register, R.id.btn_register_register);
		// E-mail sign-up goes straight to the main screen, with no code screen in between.
		started(MainActivity.class);
		assertTrue(register.isFinishing());
		assertEquals(String.valueOf(prefs.getInt("user_id", 0)), UserContant.USERID);
		// Confirms on the server side that an account exists under the stored id.
		assertTrue(Backend.get("http://service.example/services/v1/user/" + UserContant.USERID).contains("\"return_code\":0"));
	}

	/**
	 * The server's refusals that the register screen acts on, its wait dialog gone: a taken name, a
	 * malformed e-mail address or number.
	 */
	@Test
	public void takenOrMalformedNamesAreRefused() throws Exception {
		// Each row pairs a name with the expected toast: a name already registered by newUser,
		// then two malformed ones.
		String[][] cases = { { Backend.newUser(), "此用户名已经存在" }, { "x@mail", "用户名格式无效" }, { "12345", "用户名格式无效" } };
		for (String[] c : cases) {
			RegisterActivity register = open(RegisterActivity.class, null);
			type(register, R.id.edt_phone, c[0]);
			type(register, R.id.regiset_et_validation, "secret1");
			tap(register, R.id.btn_register_register);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// The screen must stay open with its wait dialog hidden, so the user can correct the
			// name.
			assertFalse(((Dialog) Screens.field(register, "pg")).isShowing() || register.isFinishing());
		}
	}
}
