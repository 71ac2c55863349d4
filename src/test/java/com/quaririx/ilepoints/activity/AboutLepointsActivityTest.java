/*
 * Checks the about screen: the installed version it shows, the update offer and the download that
 * UpdateService runs, the about page, a newer installed version, and the feedback form. Each test
 * opens a new screen for a new user after clearing the app's statics, so no database handle or
 * cached value carries over from an earlier test.
 */
package com.quaririx.ilepoints.activity;

import static com.quaririx.ilepoints.main.Screens.done;
import static com.quaririx.ilepoints.main.Screens.idle;
import static com.quaririx.ilepoints.main.Screens.open;
import static com.quaririx.ilepoints.main.Screens.started;
import static com.quaririx.ilepoints.main.Screens.tap;
import static com.quaririx.ilepoints.main.Screens.text;
import static com.quaririx.ilepoints.main.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.utils.UpdateService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The about screen: the version and the update from the stand-in server, the about page, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AboutLepointsActivityTest {

	private AboutLepointsActivity about;

	@Before
	public void setUp() throws Exception {
		// Runs before newUser so the cleared database singleton is not reused from the previous
		// test's file.
		Replies.resetStatics();
		Backend.newUser();
		about = open(AboutLepointsActivity.class, null);
	}

	@Test
	public void showsTheVersionInstallsTheServersNewerOneAndOpensTheAboutPage() throws Exception {
		assertEquals("1.0", text(about, R.id.txt_version));
		done(about, "res"); // the server's version has come
		tap(about, R.id.lyt_version);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Only the start of the message is fixed: it opens with the server's version.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1.2.0"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Intent start = shadowOf(about).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertTrue(start.getStringExtra("url").startsWith("https://"));
		// Robolectric records startService instead of running it, so the service is built from the
		// captured intent and given one start command with flags 0 and start id 1.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create()
				.startCommand(0, 1);
		// The service stopping itself marks the end of its download.
		Backend.await(() -> shadowOf(service.get()).isStoppedBySelf());
		Intent install = started(null);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// An APK is a zip archive, whose bytes begin with PK; ISO-8859-1 maps each byte to one
		// character.
		assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));

		tap(about, R.id.lyt_about);
		assertEquals("版本 1.0", text(open(started(AboutActivity.class)), R.id.txt_about_version));
	}

	@Test
	public void anAppNewerThanTheServersVersionIsNotOfferedIt() throws Exception {
		// As text, 1.10 sorts before 1.2.0, so this passes only if the versions are compared part
		// by part as numbers: 10 is above 2.
		shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionName = "1.10";
		// A second screen, opened after the edit, so it reads the changed versionName.
		AboutLepointsActivity newer = open(AboutLepointsActivity.class, null);
		done(newer, "res");
		tap(newer, R.id.lyt_version);
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackNeedsTextAndIsConfirmedOnceSent() throws Exception {
		tap(about, R.id.lyt_advise);
		AdviseActivity advise = open(started(AdviseActivity.class));
		View ok = advise.findViewById(R.id.txt_ok);
		// Spaces alone count as empty: the toast shows and the form stays open.
		type(advise, R.id.edt_advice, "   ");
		ok.performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(advise.isFinishing());

		type(advise, R.id.edt_advice, "希望支持更多航空公司");
		type(advise, R.id.edt_email, "me@mail.example");
		ok.performClick();
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(advise.isFinishing());
	}
}
