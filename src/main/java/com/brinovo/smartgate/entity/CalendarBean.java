/*
 * Holds a list of UserNotifyMessage entries, a string-keyed map of calendar values and an
 * integer-keyed map of messages, and carries them between Android components as a Parcelable or as
 * a Java Serializable. writeToParcel and the private Parcel constructor handle the three fields in
 * the same order, the list first and then the two maps, because a Parcel is read back in sequence.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarBean implements Serializable, Parcelable {
	private static final long serialVersionUID = 2296415622988055224L;
	private List<UserNotifyMessage> userNotifyMessage;
	private Map<String, Object> calendarMap;
	private HashMap<Integer, UserNotifyMessage> ParamsListUserNotifyMessage;
		
	public HashMap<Integer, UserNotifyMessage> getParamsListUserNotifyMessage() {
		return ParamsListUserNotifyMessage;
	}
		
	public void setParamsListUserNotifyMessage(
			HashMap<Integer, UserNotifyMessage> paramsListUserNotifyMessages) {
		ParamsListUserNotifyMessage = paramsListUserNotifyMessages;
	}
		
	public Map<String, Object> getCalendarMap() {
		return calendarMap;
	}
		
	public void setCalendarMap(Map<String, Object> calendarMap) {
		this.calendarMap = calendarMap;
	}

	public List<UserNotifyMessage> getUserNotifyMessage() {
		return userNotifyMessage;
	}

	public void setUserNotifyMessage(List<UserNotifyMessage> userNotifyMessage) {
		this.userNotifyMessage = userNotifyMessage;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Parcelable entry point that rebuilds a bean through the private Parcel constructor.
	 */
	public static final Creator<CalendarBean> CREATOR = new Creator<CalendarBean>() {
		@Override
		public CalendarBean createFromParcel(Parcel source) {
			return new CalendarBean(source);
		}

		@Override
		public CalendarBean[] newArray(int size) {
			return new CalendarBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		new ParcelCompat(dest);
		dest.writeTypedList(userNotifyMessage);
		// writeMap writes each map value with Parcel.writeValue, so every value must be a type a
		// Parcel can hold, such as a Parcelable, a Serializable or a primitive wrapper, or the
		// write throws.
		dest.writeMap(calendarMap);
		dest.writeMap(ParamsListUserNotifyMessage);
	}

	public CalendarBean() {

	}
	
	/**
	 * Reads the fields in the order writeToParcel wrote them. The list is rebuilt through
	 * UserNotifyMessage.CREATOR, and both maps use this class's loader, which must be able to load
	 * the classes of the stored map values.
	 */
	private CalendarBean(Parcel in) {
		new ParcelCompat(in);
		this.userNotifyMessage=in.createTypedArrayList(UserNotifyMessage.CREATOR);
		this.calendarMap = in.readHashMap(CalendarBean.class.getClassLoader());
		this.ParamsListUserNotifyMessage = in.readHashMap(CalendarBean.class.getClassLoader());
	}

}
