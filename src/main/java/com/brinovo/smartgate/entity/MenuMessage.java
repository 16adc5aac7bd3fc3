/*
 * Describes one menu group: its name, a flag for whether it is shown expanded, and the
 * AppInfoMessage entries under it. It supports Java serialization and Android parceling;
 * writeToParcel writes the flag, the name and then the entry list, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;
import java.util.List;

public class MenuMessage implements Serializable, Parcelable {
	private static final long serialVersionUID = 2296459622988055224L;
	/*** 是否展开菜单  */
	private boolean is_showP;
	/*** 菜单名称 */
	private String menuName;
	/*** 菜单下面的应用 */
	private List<AppInfoMessage> appInfo;

	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	public boolean isIs_showP() {
		return is_showP;
	}
	public void setIs_showP(boolean is_showP) {
		this.is_showP = is_showP;
	}
	public List<AppInfoMessage> getAppInfo() {
		return appInfo;
	}
	public void setAppInfo(List<AppInfoMessage> appInfo) {
		this.appInfo = appInfo;
	}
	
	public MenuMessage() {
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
		ParcelCompat pc = new ParcelCompat(dest);
		pc.writeBoolean(is_showP);
		pc.writeString(menuName);
		// Each entry goes through AppInfoMessage's own parceling, so that class must stay
		// Parcelable for this list to round-trip.
		dest.writeTypedList(appInfo);
	}
	
	public static final Parcelable.Creator<MenuMessage> CREATOR = new Parcelable.Creator<MenuMessage>() {

		@Override
		public MenuMessage createFromParcel(Parcel source) {
			return new MenuMessage(source);
		}

		@Override
		public MenuMessage[] newArray(int size) {
			return new MenuMessage[size];
		}

	};

	/**
	 * Reads in exactly the write order: the flag first, the name second and the list last.
	 */
	private MenuMessage(Parcel in) {
		ParcelCompat pc = new ParcelCompat(in);
		this.is_showP = pc.readBoolean();
		this.menuName = pc.readString();
		this.appInfo = in.createTypedArrayList(AppInfoMessage.CREATOR);
	}
	
	
}
