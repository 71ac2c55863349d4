/*
 * Stand-in for ShareSDK's Yixin callback activity (cn.sharesdk.yixin), written for this app. No
 * Yixin client is here, so no message arrives.
 */
package cn.sharesdk.yixin.utils;

import android.app.Activity;

public class YixinHandlerActivity extends Activity {

	public void onReceiveMessageFromYX(YXMessage message) {
	}
}
