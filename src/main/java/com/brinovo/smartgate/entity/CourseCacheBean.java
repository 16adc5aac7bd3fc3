/*
 * Records the download state of one lesson for one user as a row of course_download. The row holds
 * user, lesson and training ids, an int status and a float progress. Every instance field is
 * mapped with @IColumn, and the class is only Serializable, not Parcelable. lesson_uid is the one
 * field that also has @IArgs, under the same name as its column.
 */
package com.brinovo.smartgate.entity;

import com.brinovo.smartgate.dao.IArgs;
import com.brinovo.smartgate.dao.IColumn;
import com.brinovo.smartgate.dao.IID;
import com.brinovo.smartgate.dao.ITableName;

import java.io.Serializable;

@ITableName("course_download")
public class CourseCacheBean extends CourseBaseBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	//数据库存取的参数
	@IColumn("_id")
	@IID(autoIncrement=true)
	private String _id;
	@IColumn("user_uid")
	private String user_uid;
	@IArgs("lesson_uid")
	@IColumn("lesson_uid")
	private String lesson_uid;
	@IColumn("train_uid")
	private String train_uid;
	@IColumn("cache_status")
	private int cache_status;
	/**
	 * Kept as a float, the same type CourseBean uses for its cache_progress.
	 */
	@IColumn("cache_progress")
	private float cache_progress;
	
	
	public String getUser_uid() {
		return user_uid;
	}


	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}


	public String getLesson_uid() {
		return lesson_uid;
	}


	public void setLesson_uid(String lesson_uid) {
		this.lesson_uid = lesson_uid;
	}


	public String getTrain_uid() {
		return train_uid;
	}


	public void setTrain_uid(String train_uid) {
		this.train_uid = train_uid;
	}


	public int getCache_status() {
		return cache_status;
	}


	public void setCache_status(int cache_status) {
		this.cache_status = cache_status;
	}


	public float getCache_progress() {
		return cache_progress;
	}


	public void setCache_progress(float cache_progress) {
		this.cache_progress = cache_progress;
	}


	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * _id can only be read here; there is no setter.
	 */
	public String get_id() {
		return _id;
	}


	@Override
	public String toString() {
		return "CourseDownloadBean [_id=" + _id + ", user_uid=" + user_uid + ", lesson_uid=" + lesson_uid + ", train_uid=" + train_uid + ", cache_status=" + cache_status
				+ ", cache_progress=" + cache_progress + "]";
	}

	
	
}
