/*
 * Describes one picture-linked entry: a photo URL, news identifiers and text, two service URLs, a
 * type name, a service-user count and the menu_flag access switch. It is Serializable and
 * Parcelable. writeToParcel writes seven strings followed by two ints, and the private constructor
 * that CREATOR calls reads them back in that same order. toString reports only photoUrl, so
 * logging an instance shows none of the other fields.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;

public class PhotoMessage implements Serializable,Parcelable {
	private static final long serialVersionUID = 2296402600978055125L;
	/**
	 * Android reads this public static field to rebuild instances; createFromParcel hands the
	 * parcel to the private constructor.
	 */
	public static final Parcelable.Creator<PhotoMessage> CREATOR = new Parcelable.Creator<PhotoMessage>() {

		@Override
		public PhotoMessage createFromParcel(Parcel source) {
			return new PhotoMessage(source);
		}

		@Override
		public PhotoMessage[] newArray(int size) {
			return new PhotoMessage[size];
		}
	};
	
	private String photoUrl;
	private String newsUid;
	private String newsContent;
	private String newsSubject;
	private String serviceUrl;
	/**
	 * The capitalised name is kept as is. Its setter can assign it without "this." because the
	 * parameter typeName differs in case.
	 */
	private String TypeName;
	private int menu_flag;//学联互动的应用服务类型：0未接入，1接入应用服务
	private String server_url;
	private int service_users;
	

	public int getMenu_flag() {
		return menu_flag;
	}

	public void setMenu_flag(int menu_flag) {
		this.menu_flag = menu_flag;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public String getServer_url() {
		return server_url;
	}

	public void setServer_url(String server_url) {
		this.server_url = server_url;
	}

	public int getService_users() {
		return service_users;
	}

	public void setService_users(int service_users) {
		this.service_users = service_users;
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

	public static Parcelable.Creator<PhotoMessage> getCreator() {
		return CREATOR;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * Both int fields start at 0, which for menu_flag is the not-connected value described on that
	 * field.
	 */
	public PhotoMessage() {
	}

	/**
	 * Reads the seven strings in written order, then service_users before menu_flag. Both are
	 * ints, so swapping them here would not fail; it would exchange their values.
	 */
	private PhotoMessage(Parcel in) {
		ParcelCompat pc=new ParcelCompat(in);
		photoUrl=pc.readString();
		newsUid=pc.readString();
		newsContent=pc.readString();
		newsSubject=pc.readString();
		serviceUrl=pc.readString();
		TypeName=pc.readString();
		server_url=pc.readString();
		service_users=pc.readInt();
		menu_flag=pc.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat pc=new ParcelCompat(dest);
		pc.writeString(photoUrl);
		pc.writeString(newsUid);
		pc.writeString(newsContent);
		pc.writeString(newsSubject);
		pc.writeString(serviceUrl);
		pc.writeString(TypeName);
		pc.writeString(server_url);
		// service_users must precede menu_flag here, because the parcel constructor reads them in
		// that order.
		pc.writeInt(service_users);
		pc.writeInt(menu_flag);
	}

	@Override
	public String toString() {
		// Only photoUrl appears, so two entries with the same URL print identically.
		return "PhotoMessage [photoUrl=" + photoUrl + "]";
	}
	
	
}
