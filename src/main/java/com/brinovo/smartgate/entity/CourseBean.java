/*
 * Describes one lesson of a training course for a user. Fields with @IColumn map to columns of
 * course_table, some under other names, such as studyProgress to study_progress; the rest carry no
 * column annotation. As a Parcelable, writeToParcel writes fields in a fixed order through
 * ParcelCompat, and the private constructor reads them back in exactly that order. _id and
 * user_uid are not parceled, so they are null in an instance rebuilt from a Parcel.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;
import com.brinovo.smartgate.dao.IColumn;
import com.brinovo.smartgate.dao.IID;
import com.brinovo.smartgate.dao.ITableName;

import java.io.Serializable;

@ITableName("course_table")
public class CourseBean extends CourseBaseBean implements Serializable,Parcelable{
	private static final long serialVersionUID = 1L;
	/**
	 * No getter or setter exists for _id in this class.
	 */
	@IColumn("_id")
	@IID(autoIncrement=true)
	private String _id;
	@IColumn("user_uid")
	private String user_uid;
	private String errorMsg;
	private int totalPageNum;
	@IColumn("train_uid")
	private String train_uid;
	@IColumn("lesson_name")
	private String lesson_name;
	@IColumn("lesson_uid")
	private String lesson_uid;
	@IColumn("lesson_hour")
	private String lesson_hour;
	@IColumn("lesson_integral")
	private String lesson_integral;
	private String attend_hour;
	private String lesson_introduction;
	private int attend_times;
	/**
	 * Stored in the study_progress column and kept as an int, while lesson_hour and attend_hour
	 * are strings.
	 */
	@IColumn("study_progress")
	private int studyProgress;
	private String attendEndTime;
	private String beginTime;
	/**
	 * This column keeps the camelCase field name, unlike the snake_case columns around it.
	 */
	@IColumn("endTime")
	private String endTime;
	@IColumn("lesson_image")
	private String lessonImageUrl;
	private String hasAttended;
	/**
	 * cache_status and cache_progress have no column here, whereas CourseCacheBean maps fields of
	 * the same names to columns of course_download.
	 */
	private int cache_status;
	private float cache_progress;
	@IColumn("type_code")
	private String trainTypeCode;
	private String trainLessonUid;	
	public String getUser_uid() {
		return user_uid;
	}

	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}


	public String getErrorMsg() {
		return errorMsg;
	}


	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}


	public int getTotalPageNum() {
		return totalPageNum;
	}


	public void setTotalPageNum(int totalPageNum) {
		this.totalPageNum = totalPageNum;
	}


	public String getTrain_uid() {
		return train_uid;
	}


	public void setTrain_uid(String train_uid) {
		this.train_uid = train_uid;
	}


	public String getLesson_name() {
		return lesson_name;
	}


	public void setLesson_name(String lesson_name) {
		this.lesson_name = lesson_name;
	}


	public String getLesson_uid() {
		return lesson_uid;
	}


	public void setLesson_uid(String lesson_uid) {
		this.lesson_uid = lesson_uid;
	}


	public String getLesson_hour() {
		return lesson_hour;
	}


	public void setLesson_hour(String lesson_hour) {
		this.lesson_hour = lesson_hour;
	}


	public String getLesson_integral() {
		return lesson_integral;
	}


	public void setLesson_integral(String lesson_integral) {
		this.lesson_integral = lesson_integral;
	}


	public String getAttend_hour() {
		return attend_hour;
	}


	public void setAttend_hour(String attend_hour) {
		this.attend_hour = attend_hour;
	}


	public String getLesson_introduction() {
		return lesson_introduction;
	}


	public void setLesson_introduction(String lesson_introduction) {
		this.lesson_introduction = lesson_introduction;
	}


	public int getAttend_times() {
		return attend_times;
	}


	public void setAttend_times(int attend_times) {
		this.attend_times = attend_times;
	}


	public int getStudyProgress() {
		return studyProgress;
	}


	public void setStudyProgress(int studyProgress) {
		this.studyProgress = studyProgress;
	}


	public String getAttendEndTime() {
		return attendEndTime;
	}


	public void setAttendEndTime(String attendEndTime) {
		this.attendEndTime = attendEndTime;
	}


	public String getBeginTime() {
		return beginTime;
	}


	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}


	public String getEndTime() {
		return endTime;
	}


	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}


	public String getLessonImageUrl() {
		return lessonImageUrl;
	}


	public void setLessonImageUrl(String lessonImageUrl) {
		this.lessonImageUrl = lessonImageUrl;
	}


	public String getHasAttended() {
		return hasAttended;
	}


	public void setHasAttended(String hasAttended) {
		this.hasAttended = hasAttended;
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


	public String getTrainTypeCode() {
		return trainTypeCode;
	}


	public void setTrainTypeCode(String trainTypeCode) {
		this.trainTypeCode = trainTypeCode;
	}


	public String getTrainLessonUid() {
		return trainLessonUid;
	}


	public void setTrainLessonUid(String trainLessonUid) {
		this.trainLessonUid = trainLessonUid;
	}


	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Lists the parceled fields, errorMsg through trainLessonUid; _id and user_uid are left out.
	 */
	@Override
	public String toString() {
		return "CourseBean [errorMsg=" + errorMsg + ", totalPageNum=" + totalPageNum + ", train_uid=" + train_uid + ", lesson_name=" + lesson_name + ", lesson_uid=" + lesson_uid
				+ ", lesson_hour=" + lesson_hour + ", lesson_integral=" + lesson_integral + ", attend_hour=" + attend_hour + ", lesson_introduction=" + lesson_introduction
				+ ", attend_times=" + attend_times + ", studyProgress=" + studyProgress + ", attendEndTime=" + attendEndTime + ", beginTime=" + beginTime + ", endTime=" + endTime
				+ ", lessonImageUrl=" + lessonImageUrl + ", hasAttended=" + hasAttended + ", cache_status=" + cache_status + ", cache_progress=" + cache_progress + ", trainTypeCode="
				+ trainTypeCode + ", trainLessonUid=" + trainLessonUid + "]";
	}

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The sequence is every field in declaration order, skipping _id and user_uid. Any change here
	 * must be mirrored in the Parcel constructor, or later reads take the wrong data, for example
	 * an int read where a string was written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat pc = new ParcelCompat(dest);
		//将value值保存到一个Parcel中
		pc.writeString(errorMsg);
		pc.writeInt(totalPageNum);
		pc.writeString(train_uid);
		pc.writeString(lesson_name);
		pc.writeString(lesson_uid);
		pc.writeString(lesson_hour);
		pc.writeString(lesson_integral);
		pc.writeString(attend_hour);
		pc.writeString(lesson_introduction);
		pc.writeInt(attend_times);
		pc.writeInt(studyProgress);
		pc.writeString(attendEndTime);
		pc.writeString(beginTime);
		pc.writeString(endTime);
		pc.writeString(lessonImageUrl);
		pc.writeString(hasAttended);
		pc.writeInt(cache_status);
		// This is the only float in the sequence, so it must be read with readFloat at the same
		// position.
		pc.writeFloat(cache_progress);
		pc.writeString(trainTypeCode);
		pc.writeString(trainLessonUid);
	}
	/**
	 * Android finds this object through the public static field named CREATOR when unparceling.
	 */
	public static final Creator<CourseBean> CREATOR=new Creator<CourseBean>() {
		public CourseBean createFromParcel(Parcel source) {
			return new CourseBean(source); 
		}
		
		public CourseBean[] newArray(int size) {
			return new CourseBean[size];
		}
	};
	/**
	 * Each read must match the type and position of the corresponding write in writeToParcel.
	 */
	private CourseBean(Parcel source){  
		//从source中读出value
		ParcelCompat pc = new ParcelCompat(source);
		errorMsg = pc.readString();
		totalPageNum = pc.readInt();
		train_uid = pc.readString();
		lesson_name = pc.readString();
		lesson_uid = pc.readString();
		lesson_hour = pc.readString();
		lesson_integral = pc.readString();
		attend_hour = pc.readString();
		lesson_introduction = pc.readString();
		attend_times = pc.readInt();
		studyProgress = pc.readInt();
		attendEndTime = pc.readString();
		beginTime = pc.readString();
		endTime = pc.readString();
		lessonImageUrl = pc.readString();
		hasAttended = pc.readString();
		cache_status = pc.readInt();
		cache_progress = pc.readFloat();
		trainTypeCode = pc.readString();
		trainLessonUid = pc.readString();
	}  
	
	/**
	 * The Parcel constructor is private, so outside CREATOR this is the only way to create an
	 * instance.
	 */
	public CourseBean(){
		
	}
}
