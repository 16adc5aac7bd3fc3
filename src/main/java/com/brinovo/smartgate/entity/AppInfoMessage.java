/*
 * Carries one menu entry as eight strings: parent and child menu names, icon, flag, an isThird
 * marker, and an app's name, URL and image. It can travel by Java serialization or as a
 * Parcelable. writeToParcel flattens the fields through ParcelCompat, and the private Parcel
 * constructor, reached only via CREATOR, reads them back in the same sequence. The setters check
 * nothing; any value they receive is stored and parcelled as it is.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;

public class AppInfoMessage implements Serializable, Parcelable {
   
	/**
	 * Kept fixed so serialized forms stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 2296499622988055224L;
	private String menuParentName;
	private String menuChildtName;
	private String menuIco;
	private String menuFlag;
	private String isThird;
	private String appName;
	private String appUrl;
	private String appImg;
	 
	
	public String getMenuParentName() {
		return menuParentName;
	}
	public void setMenuParentName(String menuParentName) {
		this.menuParentName = menuParentName;
	}
	public String getMenuChildtName() {
		return menuChildtName;
	}
	public void setMenuChildtName(String menuChildtName) {
		this.menuChildtName = menuChildtName;
	}
	public String getMenuIco() {
		return menuIco;
	}
	public void setMenuIco(String menuIco) {
		this.menuIco = menuIco;
	}
	public String getMenuFlag() {
		return menuFlag;
	}
	public void setMenuFlag(String menuFlag) {
		this.menuFlag = menuFlag;
	}
	public String getIsThird() {
		return isThird;
	}
	public void setIsThird(String isThird) {
		this.isThird = isThird;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppUrl() {
		return appUrl;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public String getAppImg() {
		return appImg;
	}
	public void setAppImg(String appImg) {
		this.appImg = appImg;
	}
	
	public AppInfoMessage() {
		super();
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
	/**
	 * Framework hook for rebuilding instances from a parcel or allocating typed arrays of them; it
	 * must stay a public static field named CREATOR for the Parcelable lookup to find it.
	 */
	public static final Creator<AppInfoMessage> CREATOR = new Creator<AppInfoMessage>() {
		@Override
		public AppInfoMessage createFromParcel(Parcel source) {
			return new AppInfoMessage(source);
		}
		@Override
		public AppInfoMessage[] newArray(int size) {
			return new AppInfoMessage[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes in this order: menuParentName, menuChildtName, menuIco, menuFlag, isThird, appName,
	 * appUrl, appImg; the constructor below reads that exact sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat pc=new ParcelCompat(dest);
		pc.writeString(menuParentName);
		pc.writeString(menuChildtName);
		pc.writeString(menuIco);
		pc.writeString(menuFlag);
		pc.writeString(isThird);
		pc.writeString(appName);
		pc.writeString(appUrl);
		pc.writeString(appImg);
	}
	
	/**
	 * Private, so parcels are read only through CREATOR. Moving any line here without the same
	 * change in writeToParcel shifts every later field by one, for example putting appUrl into
	 * appName.
	 */
	private AppInfoMessage(Parcel in) {
		ParcelCompat pc=new ParcelCompat(in);
		menuParentName=pc.readString();
		menuChildtName=pc.readString();
		menuIco=pc.readString();
		menuFlag=pc.readString();
		isThird=pc.readString();
		appName=pc.readString();
		appUrl=pc.readString();
		appImg=pc.readString();
	}
	
	
}
