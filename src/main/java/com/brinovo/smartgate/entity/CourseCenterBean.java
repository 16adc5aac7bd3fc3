/*
 * Plain holder for one course listing: ids, code and name, credits as a string, hours and fee as
 * doubles, two is_allow flags as strings, times, folder names, a status and an image URL. Unlike
 * CourseBean and CourseCacheBean, it has no table or column annotations and implements neither
 * Serializable nor Parcelable.
 */
package com.brinovo.smartgate.entity;

public class CourseCenterBean extends CourseBaseBean {
	private int rowId;
	private String lesson_uid;
	private String lesson_code;
	private String lesson_name;
	private String lesson_integral;
	/**
	 * This is a double here, while CourseBean holds lesson_hour as a String, so moving values
	 * between them needs conversion.
	 */
	private double lesson_hour;
	private double lesson_fee;
	/**
	 * The flags are kept as the raw strings given to their setters; nothing here parses them.
	 */
	private String is_allow_elective;
	private String is_allow_approve;
	private String create_time;
	private String modify_time;
	private String end_time;
	private String folder_name;
	private String full_folder_name;
	/**
	 * This field name is capitalized, so the setter assigns it without this: its parameter
	 * hasGrade differs only in case.
	 */
	private String HasGrade;
	private String elective_lessonStatus;
	private String lessonImageUrl;
	public int getRowId() {
		return rowId;
	}
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	public String getLesson_uid() {
		return lesson_uid;
	}
	public void setLesson_uid(String lesson_uid) {
		this.lesson_uid = lesson_uid;
	}
	public String getLesson_code() {
		return lesson_code;
	}
	public void setLesson_code(String lesson_code) {
		this.lesson_code = lesson_code;
	}
	public String getLesson_name() {
		return lesson_name;
	}
	public void setLesson_name(String lesson_name) {
		this.lesson_name = lesson_name;
	}
	public String getLesson_integral() {
		return lesson_integral;
	}
	public void setLesson_integral(String lesson_integral) {
		this.lesson_integral = lesson_integral;
	}
	public double getLesson_hour() {
		return lesson_hour;
	}
	public void setLesson_hour(double lesson_hour) {
		this.lesson_hour = lesson_hour;
	}
	public double getLesson_fee() {
		return lesson_fee;
	}
	/**
	 * Takes a boxed Double and unboxes it into the primitive field, so passing null throws
	 * NullPointerException; the getter returns a primitive double.
	 */
	public void setLesson_fee(Double lesson_fee) {
		this.lesson_fee = lesson_fee;
	}
	public String getIs_allow_elective() {
		return is_allow_elective;
	}
	public void setIs_allow_elective(String is_allow_elective) {
		this.is_allow_elective = is_allow_elective;
	}
	public String getIs_allow_approve() {
		return is_allow_approve;
	}
	public void setIs_allow_approve(String is_allow_approve) {
		this.is_allow_approve = is_allow_approve;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getModify_time() {
		return modify_time;
	}
	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getFolder_name() {
		return folder_name;
	}
	public void setFolder_name(String folder_name) {
		this.folder_name = folder_name;
	}
	public String getFull_folder_name() {
		return full_folder_name;
	}
	public void setFull_folder_name(String full_folder_name) {
		this.full_folder_name = full_folder_name;
	}
	public String getHasGrade() {
		return HasGrade;
	}
	public void setHasGrade(String hasGrade) {
		HasGrade = hasGrade;
	}
	public String getElective_lessonStatus() {
		return elective_lessonStatus;
	}
	public void setElective_lessonStatus(String elective_lessonStatus) {
		this.elective_lessonStatus = elective_lessonStatus;
	}	
	public String getLessonImageUrl() {
		return lessonImageUrl;
	}
	public void setLessonImageUrl(String lessonImageUrl) {
		this.lessonImageUrl = lessonImageUrl;
	}
	/**
	 * Every field is included, and lesson_hour and lesson_fee print as doubles, for example 2.0.
	 */
	@Override
	public String toString() {
		return "CourseCenterBean [rowId=" + rowId + ", lesson_uid=" + lesson_uid + ", lesson_code=" + lesson_code + ", lesson_name=" + lesson_name + ", lesson_integral=" + lesson_integral
				+ ", lesson_hour=" + lesson_hour + ", lesson_fee=" + lesson_fee + ", is_allow_elective=" + is_allow_elective + ", is_allow_approve=" + is_allow_approve + ", create_time="
				+ create_time + ", modify_time=" + modify_time + ", end_time=" + end_time + ", folder_name=" + folder_name + ", full_folder_name=" + full_folder_name + ", HasGrade="
				+ HasGrade + ", elective_lessonStatus=" + elective_lessonStatus + ", lessonImageUrl=" + lessonImageUrl + "]";
	}
}
