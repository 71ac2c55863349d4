/*
 * Stand-in for ShareSDK (cn.sharesdk), a share and sign-in service, written for this app. A platform
 * has a name and an id; signing in succeeds at once and is kept in SharedPreferences until
 * removeAccount().
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Platform {

	/** What is shared: filled by OnekeyShare from what it was given. */
	public static class ShareParams {
		public String title;
		public String text;
		public String imageUrl;
		public String url;
	}

	private final Context context;
	private final String name;
	private final int id;
	private PlatformActionListener listener;

	protected Platform(Context context, String name, int id) {
		this.context = context.getApplicationContext();
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public PlatformDb getDb() {
		return new PlatformDb(this);
	}

	public boolean isValid() {
		return prefs().getBoolean(name, false);
	}

	public void removeAccount() {
		prefs().edit().remove(name).apply();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Signs in at once: the platform becomes valid and the listener is told (1: authorizing). */
	public void authorize() {
		prefs().edit().putBoolean(name, true).apply();
		listener.onComplete(this, 1, new HashMap<String, Object>());
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("sharesdk_accounts", Context.MODE_PRIVATE);
	}
}
