/*
 * Holds one answer option, its selected value and text, sequence, id, title and score, all as
 * strings, so it can be passed between components by Java serialization or as an Android
 * Parcelable. writeToParcel and the private Parcel constructor go through ParcelCompat and must
 * handle the six strings in the same order, since the parcel carries no field names. CREATOR is
 * the hook the framework uses to rebuild instances, and getCreator returns that same object.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;

public class AnswerInfo implements Serializable, Parcelable {
	/**
	 * Kept fixed so serialized forms stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 2296533611988665224L;
  
	private String selectanswerValue;
	private String selectanswerText;
	/** 问题选项序列号 */
	private String option_seq;
	private String option_uid;
	private String title;
	/** 选项答案分值 */
	private String option_score;
	public AnswerInfo() {
		super();
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public static final Creator<AnswerInfo> CREATOR = new Creator<AnswerInfo>() {
		@Override
		public AnswerInfo createFromParcel(Parcel source) {
			return new AnswerInfo(source);
		}
		@Override
		public AnswerInfo[] newArray(int size) {
			return new AnswerInfo[size];
		}
	};
	public static Parcelable.Creator<AnswerInfo> getCreator() {
		return CREATOR;
	}
	public String getSelectanswerValue() {
		return selectanswerValue;
	}
	public void setSelectanswerValue(String selectanswerValue) {
		this.selectanswerValue = selectanswerValue;
	}
	public String getSelectanswerText() {
		return selectanswerText;
	}
	public void setSelectanswerText(String selectanswerText) {
		this.selectanswerText = selectanswerText;
	}
	public String getOption_seq() {
		return option_seq;
	}
	public void setOption_seq(String option_seq) {
		this.option_seq = option_seq;
	}
	public String getOption_uid() {
		return option_uid;
	}
	public void setOption_uid(String option_uid) {
		this.option_uid = option_uid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getOption_score() {
		return option_score;
	}
	public void setOption_score(String option_score) {
		this.option_score = option_score;
	}
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}
	/**
	 * Writes six strings in a fixed order: selectanswerValue, selectanswerText, option_seq,
	 * option_uid, title, option_score. Any new field must be added at the same position here and
	 * in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 ParcelCompat pc = new ParcelCompat(dest);
		 pc.writeString(selectanswerValue);
		 pc.writeString(selectanswerText);
		 pc.writeString(option_seq);
		 pc.writeString(option_uid);
		 pc.writeString(title);
		 pc.writeString(option_score);
	}
	/**
	 * Reads the strings back in exactly the order writeToParcel wrote them; swapping two lines
	 * would silently put, for example, the title into option_uid.
	 */
	private AnswerInfo(Parcel source) {
		 ParcelCompat pc = new ParcelCompat(source);
		 selectanswerValue= pc.readString();
		 selectanswerText= pc.readString();
		 option_seq= pc.readString();
		 option_uid= pc.readString();
		 title= pc.readString();
		 option_score= pc.readString();
	}
	
	
	
}
