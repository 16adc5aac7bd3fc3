/*
 * Holds one topic row of a forum's second-level list, with its id, title, author name, reply and
 * visit counts, and time, plus a page-level error message and page count. It has only plain fields
 * with getters and setters, and it is Serializable so an instance can be passed whole.
 */
package com.brinovo.smartgate.entity;

import java.io.Serializable;

public class ForumSecondListBean implements Serializable {
	
	/**
	 * Fixed at 1; changing it breaks deserialization of previously written instances.
	 */
	private static final long serialVersionUID = 1L;
	/** 错误信息  */
	private String errorMsg;
	/** 发帖的总页数  */
	private int totalPageNum;
	/** 主题ID */
	private String topic_uid;
	/** 主题名称、标题  */
	private String topic_title;
	/** 跟帖总数  */
	private int reply_times;
	/** 主题的访问次数  */
	private int visit_times;
	
	/** 作者用户名  */
	private String create_user_name;
		
	private String is_creme;
	/** 时间  */
	private String time;
	/**
	 * forumUid is set and read on its own and does not appear in toString.
	 */
	private String forumUid;
	public String getForumUid() {
		return forumUid;
	}
	public void setForumUid(String forumUid) {
		this.forumUid = forumUid;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	/**
	 * The page count is an int, matching ForumFirstListBean.
	 */
	public int getTotalPageNum() {
		return totalPageNum;
	}
	public void setTotalPageNum(int totalPageNum) {
		this.totalPageNum = totalPageNum;
	}
	
	public String getTopic_uid() {
		return topic_uid;
	}
	public void setTopic_uid(String topic_uid) {
		this.topic_uid = topic_uid;
	}
	public String getTopic_title() {
		return topic_title;
	}
	public void setTopic_title(String topic_title) {
		this.topic_title = topic_title;
	}
	
	public int getReply_times() {
		return reply_times;
	}
	public void setReply_times(int reply_times) {
		this.reply_times = reply_times;
	}
	public int getVisit_times() {
		return visit_times;
	}
	public void setVisit_times(int visit_times) {
		this.visit_times = visit_times;
	}
	public String getCreate_user_name() {
		return create_user_name;
	}
	public void setCreate_user_name(String create_user_name) {
		this.create_user_name = create_user_name;
	}
	public String getIs_creme() {
		return is_creme;
	}
	public void setIs_creme(String is_creme) {
		this.is_creme = is_creme;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * Static, so it returns the class constant without touching instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * forumUid is left out, so log output does not show which forum the topic came from.
	 */
	@Override
	public String toString() {
		return "ForumSecondListBean [errorMsg=" + errorMsg + ", totalPageNum="
				+ totalPageNum + ", topic_uid=" + topic_uid + ", topic_title="
				+ topic_title + ", reply_times=" + reply_times + ", visit_times="
				+ visit_times + ", create_user_name=" + create_user_name + 
				", is_creme=" + is_creme
				+ ", time=" + time + "]";
	}
	
	
	
	
}
