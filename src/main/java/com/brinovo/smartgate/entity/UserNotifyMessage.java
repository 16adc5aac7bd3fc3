/*
 * Announcement record, also reused for schedule entries, that can move between components either
 * by Java serialization or as a Parcelable. writeToParcel writes nine strings and then the int
 * type through ParcelCompat, and the private Parcel constructor reads them back in exactly the
 * same sequence. Adding or reordering a field means changing both methods in step; otherwise every
 * later value lands in the wrong field.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;

/**
 * 通知公告，也用于日程
 */
public class UserNotifyMessage implements Serializable, Parcelable {

	private static final long serialVersionUID = 2296402600988055303L;

	private String id;
	private String title;
	private String content;
	/** 发布时间，日程中为开始时间 */
	private String createTime;
	/** 日程结束时间，"无限期"表示不结束 */
	private String endTime;
	private String photoUrl;
	/** 以"Y"开头表示已读 */
	private String isRead;
	private String isAdmin;
	private String did;
	/** 日程类型 */
	private int type;

	/**
	 * The platform looks up this static CREATOR to rebuild instances. createFromParcel delegates
	 * to the private Parcel constructor, and newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<UserNotifyMessage> CREATOR = new Parcelable.Creator<UserNotifyMessage>() {

		@Override
		public UserNotifyMessage createFromParcel(Parcel source) {
			return new UserNotifyMessage(source);
		}

		@Override
		public UserNotifyMessage[] newArray(int size) {
			return new UserNotifyMessage[size];
		}
	};

	/**
	 * Public no-argument constructor for ordinary creation followed by setters; the Parcel
	 * constructor below is reserved for CREATOR.
	 */
	public UserNotifyMessage() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write sequence: id, title, content, createTime, endTime, photoUrl, isRead, isAdmin, did,
		// then type as an int.
		ParcelCompat pc = new ParcelCompat(dest);
		pc.writeString(id);
		pc.writeString(title);
		pc.writeString(content);
		pc.writeString(createTime);
		pc.writeString(endTime);
		pc.writeString(photoUrl);
		pc.writeString(isRead);
		pc.writeString(isAdmin);
		pc.writeString(did);
		pc.writeInt(type);
	}

	/**
	 * Must read exactly the sequence writeToParcel wrote; reading type before did, for example,
	 * would misalign the last two values.
	 */
	private UserNotifyMessage(Parcel in) {
		ParcelCompat pc = new ParcelCompat(in);
		id = pc.readString();
		title = pc.readString();
		content = pc.readString();
		createTime = pc.readString();
		endTime = pc.readString();
		photoUrl = pc.readString();
		isRead = pc.readString();
		isAdmin = pc.readString();
		did = pc.readString();
		type = pc.readInt();
	}
}
