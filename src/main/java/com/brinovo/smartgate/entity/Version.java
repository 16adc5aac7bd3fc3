/*
 * Update descriptor carrying the package download address, a second url, the version string,
 * change notes and a force flag. It can travel by serialization or as a Parcelable. writeToParcel
 * and the private Parcel constructor move the five strings in the same sequence: apkUrl, url,
 * version, updateInfo, forceUpdate.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class Version implements Serializable, Parcelable {

	private static final long serialVersionUID = 2296402600988055302L;

	/** 安装包下载地址 */
	private String apkUrl;
	/**
	 * url has a setter but no getter here, yet it is still written to and read back from the
	 * Parcel.
	 */
	private String url;
	private String version;
	private String updateInfo;
	/** "YES"为强制更新 */
	private String forceUpdate;

	/**
	 * Static CREATOR required by Parcelable. It rebuilds instances through the private Parcel
	 * constructor, and newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {

		@Override
		public Version createFromParcel(Parcel source) {
			return new Version(source);
		}

		@Override
		public Version[] newArray(int size) {
			return new Version[size];
		}
	};

	public Version() {
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat pc = new ParcelCompat(dest);
		pc.writeString(apkUrl);
		pc.writeString(url);
		pc.writeString(version);
		pc.writeString(updateInfo);
		pc.writeString(forceUpdate);
	}

	private Version(Parcel in) {
		ParcelCompat pc = new ParcelCompat(in);
		apkUrl = pc.readString();
		url = pc.readString();
		version = pc.readString();
		updateInfo = pc.readString();
		forceUpdate = pc.readString();
	}
}
