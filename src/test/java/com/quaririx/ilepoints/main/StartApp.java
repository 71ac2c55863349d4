/*
 * Opens the activity named by the package's launch intent and lets the main looper run. It then
 * draws the decor view into a bitmap for the PNG and walks the same view tree for visible texts.
 * The assertions come last, so the picture and the printed texts are produced even when they fail.
 */
package com.quaririx.ilepoints.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaririx.ilepoints.Replies;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app as the launcher does, from its MAIN/LAUNCHER intent,
 * writes the first screen to target/start-screen.png and prints the texts it shows. On a first start
 * that is the guide, with the ways to log in and to register.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void launcherOpensTheGuide() throws Exception {
		// This test has no @Before, so the reset is done inline.
		Replies.resetStatics();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity first = Screens.open(launch);
		// Lets layout finish so the decor view has a width and height; createBitmap throws on a
		// zero size.
		Screens.idle();
		View root = first.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory; FileOutputStream throws if target does
		// not exist.
		File png = new File("target/start-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("First screen: " + first.getClass().getName() + ", " + png.getAbsolutePath());
		for (String t : texts) {
			System.out.println("  " + t);
		}
		assertEquals(GuideActivity.class, first.getClass());
		assertTrue(texts.contains("登录") && texts.contains("注册"));
	}

	private static void collect(View v, List<String> texts) {
		// A hidden or gone view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, and a parent's text is listed before its children's.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
