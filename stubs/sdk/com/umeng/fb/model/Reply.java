/*
 * Stand-in for Umeng feedback (com.umeng.fb), written for this app: a reply the user wrote.
 */
package com.umeng.fb.model;

public class Reply {

	public final String content;

	Reply(String content) {
		this.content = content;
	}
}
