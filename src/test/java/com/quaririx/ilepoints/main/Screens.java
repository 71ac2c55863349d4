package com.quaririx.ilepoints.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaririx.ilepoints.Backend;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Driving the screens as a user does: opening one, typing, tapping, reading, and the screen a tap opened. */
public final class Screens {

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the screen that the app asked for, as the system would. */
	public static <T extends Activity> T open(Intent started) throws Exception {
		return Screens.<T>build(started).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> build(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Runs what the main looper has due. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the view, which must show and be enabled, and runs what the tap posted. */
	public static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		shadowOf(v).checkedPerformClick();
		idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The intent of the main screen's tab under tag. */
	public static Intent tabIntent(TabActivity main, String tag) {
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** Starts a tab of the main screen as its TabHost would, inside its parent. */
	public static <T extends Activity> ActivityController<T> tab(TabActivity main, String tag) throws Exception {
		return inside(main, Screens.<T>build(tabIntent(main, tag)));
	}

	/**
	 * Sets the activity up inside parent (a bare one where null, standing for the main screen), as a
	 * TabHost starts its tabs: tab activities call getParent().
	 */
	public static <T extends Activity> ActivityController<T> inside(Activity parent, ActivityController<T> c) {
		shadowOf(c.get()).setParent(parent != null ? parent : open(Activity.class, null));
		return c.setup();
	}

	/** A field that the screen keeps to itself. */
	public static Object field(Object screen, String name) throws Exception {
		Field f = screen.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(screen);
	}

	/** The screen said that the server can't be reached, and its wait dialog (field pg) has gone. */
	public static void assertDown(Activity screen) throws Exception {
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertFalse(((Dialog) field(screen, "pg")).isShowing());
	}

	/** Waits until the task that the screen keeps in that field has finished, its reply handled. */
	public static void done(Object screen, String name) throws Exception {
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field(screen, name);
		Backend.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	/**
	 * Waits for the app to start a screen of that class (null: one named by action only), dropping the
	 * others it started meanwhile.
	 */
	public static Intent started(Class<?> cls) {
		Intent[] found = new Intent[1];
		Backend.await(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (cls == null ? i.getComponent() == null
						: i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		assertTrue(found[0] != null);
		return found[0];
	}
}
