/*
 * Holds one news item's text fields and moves them between Android components, either by Java
 * serialization or as a Parcelable. writeToParcel writes six strings in a fixed order through a
 * ParcelCompat wrapper. The private parcel constructor, reached through CREATOR, reads them back
 * in that same order, so the two lists must change together. The parcel constructor never assigns
 * content_text, so an unparceled copy has it null.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class NewsDetailMessage implements Serializable,Parcelable {
	/**
	 * Kept fixed so that serialized forms written earlier can still be deserialized; changing it
	 * makes those older forms fail to load.
	 */
	private static final long serialVersionUID = 2296402624978055125L;
	/**
	 * Android's unparceling finds this public static field by name. createFromParcel delegates to
	 * the private parcel constructor, and newArray only allocates an empty array of the requested
	 * size.
	 */
	public static final Parcelable.Creator<NewsDetailMessage> CREATOR = new Parcelable.Creator<NewsDetailMessage>() {

		@Override
		public NewsDetailMessage createFromParcel(Parcel source) {
			return new NewsDetailMessage(source);
		}

		@Override
		public NewsDetailMessage[] newArray(int size) {
			return new NewsDetailMessage[size];
		}
	};
	
	private String photoUrl;//消息URL
	private String newsUid;
	private String newsContent;
	private String newsSubject;
	private String create_time;//消息发布时间
	private String creatorUser;//消息来源
	// not written to or read from the parcel
	private List<Map<String,String>> content_text;

	

	public String getCreatorUser() {
		return creatorUser;
	}

	public void setCreatorUser(String creatorUser) {
		this.creatorUser = creatorUser;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public List<Map<String, String>> getContent_text() {
		return content_text;
	}

	public void setContent_text(List<Map<String, String>> content_text) {
		this.content_text = content_text;
	}

	public String getNewsUid() {
		return newsUid;
	}

	public void setNewsUid(String newsUid) {
		this.newsUid = newsUid;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getNewsSubject() {
		return newsSubject;
	}

	public void setNewsSubject(String newsSubject) {
		this.newsSubject = newsSubject;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public static Parcelable.Creator<NewsDetailMessage> getCreator() {
		return CREATOR;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * Leaves every field null until the setters run.
	 */
	public NewsDetailMessage() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: photoUrl, newsUid, newsContent,
	 * newsSubject, create_time, creatorUser. Because all six are strings, a swap on one side does
	 * not fail; it silently moves values into the wrong fields.
	 */
	private NewsDetailMessage(Parcel in) {
		ParcelCompat pc=new ParcelCompat(in);
		photoUrl=pc.readString();
		newsUid=pc.readString();
		newsContent=pc.readString();
		newsSubject=pc.readString();
		create_time=pc.readString();
		creatorUser=pc.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// flags is ignored, so every field is written the same way in every context.
		ParcelCompat pc=new ParcelCompat(dest);
		pc.writeString(photoUrl);
		pc.writeString(newsUid);
		pc.writeString(newsContent);
		pc.writeString(newsSubject);
		pc.writeString(create_time);
		pc.writeString(creatorUser);
	}

}
