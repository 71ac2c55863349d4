/*
 * Stand-in for ShareSDK (cn.sharesdk), written for this app: the signed-in user of a platform, one
 * fixed user per platform.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private final Platform platform;

	PlatformDb(Platform platform) {
		this.platform = platform;
	}

	public String getUserId() {
		return "uid-" + platform.getName();
	}

	public String getUserName() {
		return platform.getName() + " user";
	}
}
