/*
 * Immutable holder for an unread message count, set once when constructed.
 */
package com.quaririx.ilepoints.model;

/**
 * 未读消息条数
 */
public class MessageCount {
	private int count;

	public MessageCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
