/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), written for this app. JPush is a push
 * service: nothing is pushed here. It keeps the calls the app makes and the broadcast names that a
 * push receiver reads.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	/** Broadcast action sent when the user opens a push notification. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** Intent extra holding the push's custom fields, as a JSON string. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void init(Context context) {
	}

	/** Accepts the alias and tags at once and reports success (code 0). */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		callback.gotResult(0, alias, tags);
	}
}
