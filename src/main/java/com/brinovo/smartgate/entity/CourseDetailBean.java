package com.brinovo.smartgate.entity;

import java.io.Serializable;

public class CourseDetailBean extends CourseBaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Training uid :train_uid
	 */
	private String train_uid;

	/**
	 * Begin time :begin_time
	 */
	private String begin_time;

	/**
	 * End time :end_time
	 */
	private String end_time;

	/**
	 * Lesson type :lesson_type
	 */
	private String lesson_type;

	/**
	 * Lesson integral :lesson_integral
	 */
	private String lesson_integral;

	/**
	 * Lesson name :lesson_name
	 */
	private String lesson_name;

	/**
	 * Creator name :creator
	 */
	private String creator;

	/**
	 * Creator user uid :creator_user_uid
	 */
	private String creator_user_uid;

	/**
	 * Lesson uid :lesson_uid
	 */
	private String lesson_uid;

	/**
	 * Lesson duration :lesson_hour
	 */
	private String lesson_hour;

	/**
	 * Lesson introduction :lesson_introduction
	 */
	private String lesson_introduction;

	/**
	 * Lesson type code :lesson_type_code
	 */
	private String lesson_type_code;

	/**
	 * Lesson audience :lesson_object
	 */
	private String lesson_object;

	/**
	 * Lesson summary :lesson_compendium
	 */
	private String lesson_compendium;

	/**
	 * Lesson target :lesson_target
	 */
	private String lesson_target;

	/**
	 * Grade_status_code  :grade_status_code
	 */
	private String grade_status_code;

	/**
	 * EndTime  :EndTime
	 */
	private String EndTime;

	/**
	 * Allow_study_days  :allow_study_days
	 */
	private String allow_study_days;

	/**
	 * AttendBeginTime  :AttendBeginTime
	 */
	private String AttendBeginTime;
	
	/**
	 * AttendEndTime  :AttendEndTime
	 */
	private String AttendEndTime;

	/**
	 * End_timeMobile  :End_timeMobile
	 */
	private String end_timeMobile;
	
	/**
	 * Training type code :train_type_code
	 */
	private String train_type_code;
	
	/**
	 * course has user study count
	 */
	private int study_count;
	
	/**
	 *  course image url
	 */
	private String lesson_ImageUrl;

	/**
	 * TrainLessonUid
	 */
	private String train_lesson_uid;
	
	/**
	 * Lesson evaluation level
	 */
	private int lesson_EvalLevel;
	
	
	
	
	/**
	 * @return train_uid
	 */
	public String getTrain_uid() {
		return train_uid;
	}

	/**
	 * @param train_uid
	 *            the train_uid to set
	 */
	public void setTrain_uid(String train_uid) {
		this.train_uid = train_uid;
	}

	/**
	 * @return begin_time
	 */
	public String getBegin_time() {
		return begin_time;
	}

	/**
	 * @param begin_time
	 *            the begin_time to set
	 */
	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	/**
	 * @return end_time
	 */
	public String getEnd_time() {
		return end_time;
	}

	/**
	 * @param end_time
	 *            the end_time to set
	 */
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * @return lesson_type
	 */
	public String getLesson_type() {
		return lesson_type;
	}

	/**
	 * @param lesson_type
	 *            the lesson_type to set
	 */
	public void setLesson_type(String lesson_type) {
		this.lesson_type = lesson_type;
	}

	/**
	 * @return lesson_integral
	 */
	public String getLesson_integral() {
		return lesson_integral;
	}

	/**
	 * @param lesson_integral
	 *            the lesson_integral to set
	 */
	public void setLesson_integral(String lesson_integral) {
		this.lesson_integral = lesson_integral;
	}

	/**
	 * @return lesson_name
	 */
	public String getLesson_name() {
		return lesson_name;
	}

	/**
	 * @param lesson_name
	 *            the lesson_name to set
	 */
	public void setLesson_name(String lesson_name) {
		this.lesson_name = lesson_name;
	}

	/**
	 * @return creator
	 */
	public String getCreator() {
		return creator;
	}

	/**
	 * @param creator
	 *            the creator to set
	 */
	public void setCreator(String creator) {
		this.creator = creator;
	}

	/**
	 * @return creator_user_uid
	 */
	public String getCreator_user_uid() {
		return creator_user_uid;
	}

	/**
	 * @param creator_user_uid
	 *            the creator_user_uid to set
	 */
	public void setCreator_user_uid(String creator_user_uid) {
		this.creator_user_uid = creator_user_uid;
	}

	/**
	 * @return lesson_uid
	 */
	public String getLesson_uid() {
		return lesson_uid;
	}

	/**
	 * @param lesson_uid
	 *            the lesson_uid to set
	 */
	public void setLesson_uid(String lesson_uid) {
		this.lesson_uid = lesson_uid;
	}

	/**
	 * @return lesson_hour
	 */
	public String getLesson_hour() {
		return lesson_hour;
	}

	/**
	 * @param lesson_hour
	 *            the lesson_hour to set
	 */
	public void setLesson_hour(String lesson_hour) {
		this.lesson_hour = lesson_hour;
	}

	/**
	 * @return lesson_introduction
	 */
	public String getLesson_introduction() {
		return lesson_introduction;
	}

	/**
	 * @param lesson_introduction
	 *            the lesson_introduction to set
	 */
	public void setLesson_introduction(String lesson_introduction) {
		this.lesson_introduction = lesson_introduction;
	}

	/**
	 * @return lesson_type_code
	 */
	public String getLesson_type_code() {
		return lesson_type_code;
	}

	/**
	 * @param lesson_type_code
	 *            the lesson_type_code to set
	 */
	public void setLesson_type_code(String lesson_type_code) {
		this.lesson_type_code = lesson_type_code;
	}

	/**
	 * @return lesson_object
	 */
	public String getLesson_object() {
		return lesson_object;
	}

	/**
	 * @param lesson_object
	 *            the lesson_object to set
	 */
	public void setLesson_object(String lesson_object) {
		this.lesson_object = lesson_object;
	}

	/**
	 * @return lesson_compendium
	 */
	public String getLesson_compendium() {
		return lesson_compendium;
	}

	/**
	 * @param lesson_compendium
	 *            the lesson_compendium to set
	 */
	public void setLesson_compendium(String lesson_compendium) {
		this.lesson_compendium = lesson_compendium;
	}

	/**
	 * @return lesson_target
	 */
	public String getLesson_target() {
		return lesson_target;
	}

	/**
	 * @param lesson_target
	 *            the lesson_target to set
	 */
	public void setLesson_target(String lesson_target) {
		this.lesson_target = lesson_target;
	}

	/**
	 * @return grade_status_code
	 */
	public String getGrade_status_code() {
		return grade_status_code;
	}

	/**
	 * @param grade_status_code
	 *            the grade_status_code to set
	 */
	public void setGrade_status_code(String grade_status_code) {
		this.grade_status_code = grade_status_code;
	}

	/**
	 * @return EndTime
	 */
	public String getEndTime() {
		return EndTime;
	}

	/**
	 * @param endTime
	 *            the EndTime to set
	 */
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	/**
	 * @return allow_study_days
	 */
	public String getAllow_study_days() {
		return allow_study_days;
	}

	/**
	 * @param allow_study_days
	 *            the allow_study_days to set
	 */
	public void setAllow_study_days(String allow_study_days) {
		this.allow_study_days = allow_study_days;
	}

	/**
	 * @return AttendBeginTime
	 */
	public String getAttendBeginTime() {
		return AttendBeginTime;
	}

	/**
	 * @param attendBeginTime
	 *            the AttendBeginTime to set
	 */
	public void setAttendBeginTime(String attendBeginTime) {
		AttendBeginTime = attendBeginTime;
	}

	/**
	 * @return AttendEndTime
	 */
	public String getAttendEndTime() {
		return AttendEndTime;
	}

	/**
	 * @param attendEndTime
	 *            the AttendEndTime to set
	 */
	public void setAttendEndTime(String attendEndTime) {
		AttendEndTime = attendEndTime;
	}

	/**
	 * @return end_timeMobile
	 */
	public String getEnd_timeMobile() {
		return end_timeMobile;
	}

	/**
	 * @param end_timeMobile
	 *            the end_timeMobile to set
	 */
	public void setEnd_timeMobile(String end_timeMobile) {
		this.end_timeMobile = end_timeMobile;
	}

	public String getTrain_type_code() {
		return train_type_code;
	}

	public void setTrain_type_code(String train_type_code) {
		this.train_type_code = train_type_code;
	}

	/**
	 * @return the study_count
	 */
	public int getStudy_count() {
		return study_count;
	}

	/**
	 * @param study_count the study_count to set
	 */
	public void setStudy_count(int study_count) {
		this.study_count = study_count;
	}

	/**
	 * @return the lesson_ImageUrl
	 */
	public String getLesson_ImageUrl() {
		return lesson_ImageUrl;
	}

	/**
	 * @param lesson_ImageUrl the lesson_ImageUrl to set
	 */
	public void setLesson_ImageUrl(String lesson_ImageUrl) {
		this.lesson_ImageUrl = lesson_ImageUrl;
	}

	public String getTrain_lesson_uid() {
		return train_lesson_uid;
	}

	public void setTrain_lesson_uid(String train_lesson_uid) {
		this.train_lesson_uid = train_lesson_uid;
	}

	/**
	 * @return lesson_EvalLevel
	 */
	public int getLesson_EvalLevel() {
		return lesson_EvalLevel;
	}

	/**
	 * @param lesson_EvalLevel the lesson_EvalLevel to set
	 */
	public void setLesson_EvalLevel(int lesson_EvalLevel) {
		this.lesson_EvalLevel = lesson_EvalLevel;
	}

	@Override
	public String toString() {
		return "CourseDetailBean [train_uid=" + train_uid + ", begin_time="
				+ begin_time + ", end_time=" + end_time + ", lesson_type="
				+ lesson_type + ", lesson_integral=" + lesson_integral
				+ ", lesson_name=" + lesson_name + ", creator=" + creator
				+ ", creator_user_uid=" + creator_user_uid + ", lesson_uid="
				+ lesson_uid + ", lesson_hour=" + lesson_hour
				+ ", lesson_introduction=" + lesson_introduction
				+ ", lesson_type_code=" + lesson_type_code + ", lesson_object="
				+ lesson_object + ", lesson_compendium=" + lesson_compendium
				+ ", lesson_target=" + lesson_target + ", grade_status_code="
				+ grade_status_code + ", EndTime=" + EndTime
				+ ", allow_study_days=" + allow_study_days
				+ ", AttendBeginTime=" + AttendBeginTime + ", AttendEndTime="
				+ AttendEndTime + ", end_timeMobile=" + end_timeMobile
				+ ", train_type_code=" + train_type_code + ", study_count="
				+ study_count + ", lesson_ImageUrl=" + lesson_ImageUrl
				+ ", train_lesson_uid=" + train_lesson_uid
				+ ", lesson_EvalLevel=" + lesson_EvalLevel + "]";
	}

	
	
	
}
