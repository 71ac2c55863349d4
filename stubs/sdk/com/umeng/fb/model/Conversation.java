/*
 * Stand-in for Umeng feedback (com.umeng.fb), written for this app. The user's replies are kept
 * until sync(), which reports them sent; no developer reply comes back.
 */
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	public interface SyncListener {
		void onSendUserReply(List<Reply> replies);

		void onReceiveDevReply(List<DevReply> replies);
	}

	private final List<Reply> unsent = new ArrayList<Reply>();

	public void addUserReply(String content) {
		unsent.add(new Reply(content));
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>(unsent);
		unsent.clear();
		listener.onSendUserReply(sent);
	}
}
