/*
 * Wraps an android Parcel, writing and reading values in call order and storing booleans as int 1
 * or 0. Reads must follow the same sequence and types as the writes.
 */
package com.brinovo.smartgate;

import android.os.Parcel;

import java.util.Map;

public class ParcelCompat {

	private Parcel mParcel;

	public ParcelCompat(Parcel parcel) {
		mParcel = parcel;
	}

	public void writeString(String val) {
		mParcel.writeString(val);
	}

	public String readString() {
		return mParcel.readString();
	}

	public void writeInt(int val) {
		mParcel.writeInt(val);
	}

	public int readInt() {
		return mParcel.readInt();
	}

	public void writeBoolean(boolean val) {
		mParcel.writeInt(val ? 1 : 0);
	}

	/**
	 * Any nonzero int reads back as true, which matches the 1 that writeBoolean stores.
	 */
	public boolean readBoolean() {
		return mParcel.readInt() != 0;
	}

	public void writeFloat(float val) {
		mParcel.writeFloat(val);
	}

	public float readFloat() {
		return mParcel.readFloat();
	}

	public void writeMap(Map val) {
		mParcel.writeMap(val);
	}
}
