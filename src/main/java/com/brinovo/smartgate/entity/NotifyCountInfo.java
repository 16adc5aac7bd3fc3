/*
 * Carries unread counts for four message categories (study, news, exam, questionnaire), along with
 * a title, content, creation time, error text and a success flag. It is both Serializable and
 * Parcelable. writeToParcel emits four ints, four strings and a boolean, and the private
 * constructor behind CREATOR reads them back in the identical sequence. Every field is included in
 * the parcel.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;

public class NotifyCountInfo implements Serializable,Parcelable {
	
	private static final long serialVersionUID = 2296412622988055224L;
	private int study_Count;//学习消息数
	private int newsCount;//资讯消息数
	private int examCount;//考试消息数
	private int qnsCount;//问卷消息数
	private String title;
	private String content;
	private String create_time;
	private String error;
	private boolean isSuccess;
	
	/**
	 * Android looks up this public static field when unparceling; each call to createFromParcel
	 * builds a new instance through the private parcel constructor.
	 */
	public static final Parcelable.Creator<NotifyCountInfo> CREATOR = new Parcelable.Creator<NotifyCountInfo> (){

		@Override
		public NotifyCountInfo createFromParcel(Parcel source) {
			return new NotifyCountInfo(source);
		}

		@Override
		public NotifyCountInfo[] newArray(int size) {
			return new NotifyCountInfo[size];
		}
		
	};

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * Counts start at 0, strings at null and isSuccess at false until the setters run.
	 */
	public NotifyCountInfo()
	{
		
	}

	public int getStudy_Count() {
		return study_Count;
	}

	public void setStudy_Count(int study_Count) {
		this.study_Count = study_Count;
	}

	public int getNewsCount() {
		return newsCount;
	}

	public void setNewsCount(int newsCount) {
		this.newsCount = newsCount;
	}

	public int getExamCount() {
		return examCount;
	}

	public void setExamCount(int examCount) {
		this.examCount = examCount;
	}

	public int getQnsCount() {
		return qnsCount;
	}

	public void setQnsCount(int qnsCount) {
		this.qnsCount = qnsCount;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is ints first, then strings, then the boolean. The parcel constructor must
		// mirror it exactly, or later values land in the wrong fields.
		ParcelCompat pc=new ParcelCompat(dest);
		pc.writeInt(study_Count);
		pc.writeInt(newsCount);
		pc.writeInt(examCount);
		pc.writeInt(qnsCount);
		pc.writeString(title);
		pc.writeString(content);
		pc.writeString(create_time);
		pc.writeString(error);
		// Written with ParcelCompat's writeBoolean and read with its readBoolean, so the two calls
		// must stay paired.
		pc.writeBoolean(isSuccess);
	
	}
	/**
	 * Mirrors writeToParcel. A field added to one method must be added at the same position in the
	 * other, or every value after it is read from the wrong slot.
	 */
	private NotifyCountInfo(Parcel in){
		ParcelCompat pc=new ParcelCompat(in);
		study_Count=pc.readInt();
		newsCount=pc.readInt();
		examCount=pc.readInt();
		qnsCount=pc.readInt();
		title=pc.readString();
		content=pc.readString();
		create_time=pc.readString();
		error=pc.readString();
		isSuccess=pc.readBoolean();
	}
}
