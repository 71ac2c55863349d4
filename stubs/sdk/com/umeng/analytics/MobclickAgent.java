/*
 * Stand-in for Umeng analytics (com.umeng.analytics), written for this app. Analytics: nothing is
 * recorded.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
