/*
 * Carries the detail of one discussion topic and its replies: title, body entries, creation time
 * and creator, visit, reply and best counts, a list of ReplayDetialBean replies, a content string
 * and an error message, each reached through a plain getter and setter pair. Setters store the
 * passed references as they are, so lists handed in are shared with the caller.
 */
package com.brinovo.smartgate.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 话题回复详情
 *
 */
public class TopicDetialBean implements Serializable {
	/**
	 * Fixed serialization version, so serialized forms stay readable as long as the field layout
	 * remains compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String errorMsg;
	private String topic_title;
	/**
	 * Topic body as an ordered list of entries, each a map from string keys to string values.
	 */
	private List<Map<String, String>> topic_text;
	private String create_time;
	private int visit_times;
	private int reply_times;
	private int best_times;
	private String create_user_name;
	/**
	 * Replies to the topic; this stays null until setReplaylist is called.
	 */
	private List<ReplayDetialBean> replaylist;
	private String content;

	
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getTopic_title() {
		return topic_title;
	}

	public void setTopic_title(String topic_title) {
		this.topic_title = topic_title;
	}

	public List<Map<String, String>> getTopic_text() {
		return topic_text;
	}

	public void setTopic_text(List<Map<String, String>> topic_text) {
		this.topic_text = topic_text;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getVisit_times() {
		return visit_times;
	}

	public void setVisit_times(int visit_times) {
		this.visit_times = visit_times;
	}

	public int getReply_times() {
		return reply_times;
	}

	public void setReply_times(int reply_times) {
		this.reply_times = reply_times;
	}

	public int getBest_times() {
		return best_times;
	}

	public void setBest_times(int best_times) {
		this.best_times = best_times;
	}

	public String getCreate_user_name() {
		return create_user_name;
	}

	public void setCreate_user_name(String create_user_name) {
		this.create_user_name = create_user_name;
	}

	public List<ReplayDetialBean> getReplaylist() {
		return replaylist;
	}

	public void setReplaylist(List<ReplayDetialBean> replaylist) {
		this.replaylist = replaylist;
	}

	/**
	 * Prints every field except content, so two beans that differ only in content print the same.
	 */
	@Override
	public String toString() {
		return "TopicDetialBean [errorMsg=" + errorMsg + ", topic_title="
				+ topic_title + ", topic_text=" + topic_text
				+ ", create_time=" + create_time + ", visit_times="
				+ visit_times + ", reply_times=" + reply_times
				+ ", best_times=" + best_times + ", create_user_name="
				+ create_user_name + ", replaylist=" + replaylist + "]";
	}

}
