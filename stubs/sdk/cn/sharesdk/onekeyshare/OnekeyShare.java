/*
 * Stand-in for ShareSDK's OnekeyShare module (cn.sharesdk.onekeyshare), written for this app. show()
 * lists the platforms that are not hidden in a dialog; picking one hands it to the customize
 * callback. Nothing is sent anywhere.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private final List<String> hiddenPlatforms = new ArrayList<String>();
	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String text;
	private String imageUrl;
	private String url;
	private ShareContentCustomizeCallback callback;

	public void addHiddenPlatform(String name) {
		hiddenPlatforms.add(name);
	}

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final List<Platform> platforms = new ArrayList<Platform>();
		for (Platform platform : ShareSDK.getPlatformList(context)) {
			if (!hiddenPlatforms.contains(platform.getName())) {
				platforms.add(platform);
			}
		}
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms.get(i).getName();
		}
		new AlertDialog.Builder(context).setIcon(notificationIcon).setTitle(notificationTitle)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(platforms.get(which));
					}
				}).show();
	}

	private void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.title = title;
		params.text = text;
		params.imageUrl = imageUrl;
		params.url = url;
		if (callback != null) {
			callback.onShare(platform, params);
		}
	}
}
