package com.quaririx.ilepoints.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The about screen: the version and the update from the stand-in server, the about page, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AboutLepointsActivityTest {

	private AboutLepointsActivity about;

	@Before
	public void setUp() throws Exception {
		Replies.resetStatics();
		Backend.newUser();
		about = Robolectric.buildActivity(AboutLepointsActivity.class).setup().get();
	}

	/** The screen that a tap on the row starts, set up. */
	private <T extends Activity> T opened(int row, Class<T> cls) {
		about.findViewById(row).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void showsTheVersionInstallsTheServersNewerOneAndOpensTheAboutPage() throws Exception {
		assertEquals("1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
		View version = about.findViewById(R.id.lyt_version);
		Backend.await(() -> {
			version.performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1.2.0"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent start = shadowOf(about).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create()
				.startCommand(0, 1);
		Backend.await(() -> shadowOf(service.get()).isStoppedBySelf());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));

		AboutActivity page = opened(R.id.lyt_about, AboutActivity.class);
		assertEquals("版本 1.0", ((TextView) page.findViewById(R.id.txt_about_version)).getText().toString());
	}

	@Test
	public void feedbackNeedsTextAndIsConfirmedOnceSent() {
		AdviseActivity advise = opened(R.id.lyt_advise, AdviseActivity.class);
		View ok = advise.findViewById(R.id.txt_ok);
		((EditText) advise.findViewById(R.id.edt_advice)).setText("   ");
		ok.performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(advise.isFinishing());

		((EditText) advise.findViewById(R.id.edt_advice)).setText("希望支持更多航空公司");
		((EditText) advise.findViewById(R.id.edt_email)).setText("me@mail.example");
		ok.performClick();
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(advise.isFinishing());
	}
}
