/*
 * Row model for the local exam_remaining_time table, with each field mapped to a column by
 * annotation. _id is marked as an auto-increment key, user_uid and exam_uid additionally carry
 * IArgs, and the remaining time is kept as a string of seconds.
 */
package com.brinovo.smartgate.entity;

import com.brinovo.smartgate.dao.IArgs;
import com.brinovo.smartgate.dao.IColumn;
import com.brinovo.smartgate.dao.IID;
import com.brinovo.smartgate.dao.ITableName;

/**
 * 考试剩余时间
 */
@ITableName("exam_remaining_time")
public class ExamRemainingTimeBean {
	/** 自增长ID号 */
	@IID(autoIncrement = true)
	@IColumn("_id")
	private String _id;

	/** 用户uid */
	@IArgs("user_uid")
	@IColumn("user_uid")
	private String userId;

	/** 考试uid */
	@IArgs("exam_uid")
	@IColumn("exam_uid")
	private String examId;

	/** 剩余考试时间(秒) */
	@IColumn("exam_allow_time")
	private String examAllowTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	/**
	 * Returns the seconds value as the raw string held in the field; no parsing or range check
	 * happens here.
	 */
	public String getExamAllowTime() {
		return examAllowTime;
	}

	public void setExamAllowTime(String examAllowTime) {
		this.examAllowTime = examAllowTime;
	}
}
