/*
 * Stand-in for ShareSDK's OnekeyShare module (cn.sharesdk.onekeyshare), written for this app: called
 * with the platform picked, before it is shared to.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
