/*
 * Serializable holder for one reply to a topic: author name, time and text, plus the author's
 * photo and the total page count of the reply list. The photo and page count have setters only, so
 * they travel with the object through serialization but cannot be read through this class.
 */
package com.brinovo.smartgate.entity;

import java.io.Serializable;

/**
 * 话题的一条回复
 */
public class ReplayDetialBean implements Serializable {

	private static final long serialVersionUID = 2296402600988055304L;

	private String reply_user_name;
	private String reply_time;
	private String reply_text;
	private String replyUserPhoto;
	/** 回复列表总页数 */
	private int totalPageNum;

	public String getReply_user_name() {
		return reply_user_name;
	}

	public void setReply_user_name(String reply_user_name) {
		this.reply_user_name = reply_user_name;
	}

	public String getReply_time() {
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}

	public String getReply_text() {
		return reply_text;
	}

	public void setReply_text(String reply_text) {
		this.reply_text = reply_text;
	}

	public void setReplyUserPhoto(String replyUserPhoto) {
		this.replyUserPhoto = replyUserPhoto;
	}

	public void setTotalPageNum(int totalPageNum) {
		this.totalPageNum = totalPageNum;
	}
}
