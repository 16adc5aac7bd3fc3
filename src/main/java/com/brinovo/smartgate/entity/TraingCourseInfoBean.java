/*
 * Plain holder for one training course entry: training name, validity period text, lesson uid,
 * lesson name and an integer status, each with a getter and setter and no checks.
 */
package com.brinovo.smartgate.entity;

public class TraingCourseInfoBean {
	private String trainName;
	/**
	 * Stored as text; nothing here parses or validates it.
	 */
	private String validatePeroid;//训练时间
	private String trainLessonUid;
	private String lessonName;
	/**
	 * Defaults to 0 until setStatus is called.
	 */
	private int status;//状态码
	
	public String getTrainName() {
		return trainName;
	}
	public void setTrainName(String trainName) {
		this.trainName = trainName;
	}
	public String getValidatePeroid() {
		return validatePeroid;
	}
	public void setValidatePeroid(String validatePeroid) {
		this.validatePeroid = validatePeroid;
	}
	public String getTrainLessonUid() {
		return trainLessonUid;
	}
	public void setTrainLessonUid(String trainLessonUid) {
		this.trainLessonUid = trainLessonUid;
	}
	public String getLessonName() {
		return lessonName;
	}
	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
