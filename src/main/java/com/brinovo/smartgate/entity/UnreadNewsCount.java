/*
 * Serializable wrapper around a single unread announcement count, which stays 0 until set.
 */
package com.brinovo.smartgate.entity;

import java.io.Serializable;

/**
 * 未读公告数
 */
public class UnreadNewsCount implements Serializable {

	private static final long serialVersionUID = 2296402600988055307L;

	private int unreadCount;

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
