/*
 * Yixin entry activity through ShareSDK; received messages are ignored.
 */
package com.quaririx.ilepoints.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {

	public void onReceiveMessageFromYX(YXMessage message) {
	}

}
