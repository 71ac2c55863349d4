/*
 * Stand-in for ShareSDK (cn.sharesdk), a share and sign-in service, written for this app. It holds
 * the platforms in place of the SDK's configuration file; the ids are the ones utils/Share.java
 * switches on (1, 4, 5, 12, 13), QQ is kept out of sharing there.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}

	public static Platform[] getPlatformList(Context context) {
		return new Platform[] { new SinaWeibo(context), new Platform(context, "Wechat", 4),
				new Platform(context, "WechatMoments", 5), new Platform(context, "Yixin", 12),
				new Platform(context, "YixinMoments", 13), new QQ(context) };
	}

	/** The platform of that name, or null. */
	public static Platform getPlatform(Context context, String name) {
		for (Platform platform : getPlatformList(context)) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}
}
