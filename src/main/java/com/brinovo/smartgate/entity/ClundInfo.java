/*
 * Wraps a single int, contentHash, that can be passed either as Serializable or as an Android
 * Parcelable. writeToParcel and the private Parcel constructor write and read that one int through
 * ParcelCompat, so any field added to one must be added to the other at the same position.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;

public class ClundInfo implements Serializable, Parcelable {	


	private static final long serialVersionUID = 2296533656988665224L;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public static Creator<ClundInfo> getCreator() {
		return CREATOR;
	}
	
	private int contentHash;

	public int getContentHash() {
		return contentHash;
	}

	public void setContentHash(int contentHash) {
		this.contentHash = contentHash;
	}

	public ClundInfo() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat pc = new ParcelCompat(dest);
		pc.writeInt(contentHash);
	}
	
	/**
	 * Rebuilds instances through the private constructor; getCreator returns this same object.
	 */
	public static final Parcelable.Creator<ClundInfo> CREATOR = new Parcelable.Creator<ClundInfo>() {
		public ClundInfo createFromParcel(Parcel source) {
			return new ClundInfo(source);
		}
	     	public ClundInfo[] newArray(int size) {
	     		return new ClundInfo[size];
    		}
	};

	private ClundInfo(Parcel source) {
		ParcelCompat pc = new ParcelCompat(source);
		this.contentHash = pc.readInt();
	}
}
