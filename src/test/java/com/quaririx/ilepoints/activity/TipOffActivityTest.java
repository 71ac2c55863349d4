/*
 * Robolectric tests of the tip-off screen. The first test signs up a user and syncs local data so
 * clubs are stored, picks a brand from the dialog, checks that the send button follows the title
 * field, then sends and expects the activity to finish. The second opens the brand dialog with
 * nothing synced and confirms it without choosing anything.
 */
package com.quaririx.ilepoints.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.db.DBWrapper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TipOffActivityTest {

	@Test
	public void sendsAPromotionOnceItHasATitle() throws Exception {
		Replies.resetStatics();
		Backend.newUser();
		// The brand dialog lists the stored clubs, and the assertion below reads the second of
		// them, so the sync must leave at least two.
		Backend.syncLocalData(RuntimeEnvironment.getApplication());
		TipOffActivity a = Robolectric.buildActivity(TipOffActivity.class).setup().get();
		TextView brand = (TextView) a.findViewById(R.id.txt_brand);
		brand.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog's button posted to the main looper before the brand text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DBWrapper.getInstance(a).queryClubs().get(1).clubDisplayname, brand.getText().toString());

		((EditText) a.findViewById(R.id.edt_title)).setText("  ");
		((EditText) a.findViewById(R.id.edt_url)).setText("http://promo.example/spring");
		((EditText) a.findViewById(R.id.edt_content)).setText("春季入住双倍积分");
		// Send is checked first with a title of only spaces: it stays disabled even though the
		// link and the content are filled.
		TextView send = (TextView) a.findViewById(R.id.btn_send);
		assertFalse(send.isEnabled());
		((EditText) a.findViewById(R.id.edt_title)).setText("春季双倍积分");
		assertTrue(send.isEnabled());

		send.performClick();
		Backend.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// Advances the main looper's clock by 1.5 seconds so that a finish scheduled after the
		// toast can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(a.isFinishing());
	}

	@Test
	public void theBrandPickerWithNoClubsStoredPicksNone() throws Exception {
		Replies.resetStatics();
		// Unlike the test above, nothing is synced before the screen opens, so OK is pressed with
		// no item chosen and the brand text stays empty.
		TipOffActivity a = Robolectric.buildActivity(TipOffActivity.class).setup().get();
		a.findViewById(R.id.txt_brand).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((TextView) a.findViewById(R.id.txt_brand)).getText().toString());
	}
}
