/*
 * Serializable holder for one answer to a course question, filled through setters and read back
 * for the user name, content and creation time. All six fields are strings. The answer, question
 * and user ids have setters but no getters here, so they are kept and serialized with the object
 * but cannot be read through this class.
 */
package com.brinovo.smartgate.entity;

import java.io.Serializable;

/**
 * 课程问答的一条回答
 */
public class CourseFAQAnswer implements Serializable {

	private static final long serialVersionUID = 2296402600988055305L;

	private String question_answer_uid;
	private String lesson_question_uid;
	private String user_uid;
	private String user_name;
	private String answer_content;
	private String create_time;

	public void setQuestion_answer_uid(String question_answer_uid) {
		this.question_answer_uid = question_answer_uid;
	}

	public void setLesson_question_uid(String lesson_question_uid) {
		this.lesson_question_uid = lesson_question_uid;
	}

	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAnswer_content() {
		return answer_content;
	}

	public void setAnswer_content(String answer_content) {
		this.answer_content = answer_content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
