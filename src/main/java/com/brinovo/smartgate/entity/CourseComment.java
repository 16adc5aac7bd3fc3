/*
 * Holds one evaluation of a lesson: the author name, the creation time as a string, an integer
 * level and the evaluation text, with plain accessors and a toString.
 */
package com.brinovo.smartgate.entity;

public class CourseComment extends CourseBaseBean {
	/**
	 * 课程信息评论
	 */
	private String user_name;
	/**
	 * Kept as the raw string and not parsed into a date.
	 */
	private String create_time;
	/**
	 * Any int is accepted; the setter applies no range check.
	 */
	private int lesson_level;
	private String lesson_evaluation_con;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getLesson_level() {
		return lesson_level;
	}

	public void setLesson_level(int lesson_level) {
		this.lesson_level = lesson_level;
	}

	public String getLesson_evaluation_con() {
		return lesson_evaluation_con;
	}

	public void setLesson_evaluation_con(String lesson_evaluation_con) {
		this.lesson_evaluation_con = lesson_evaluation_con;
	}

	@Override
	public String toString() {
		return "CourseComment [user_name=" + user_name + ", create_time=" + create_time + ", lesson_level=" + lesson_level + ", lesson_evaluation_con=" + lesson_evaluation_con + "]";
	}

}
