/*
 * Holds one school entry (num, account, name, service URL, password and a check flag) and lets it
 * travel either by Java serialization or as an Android Parcelable. Parcel writing and reading both
 * wrap the parcel in ParcelCompat, and the field order in writeToParcel must match the private
 * Parcel constructor exactly.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;

public class SchoolManagment implements Serializable, Parcelable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 2296402600988055125L;
    private String num;
    private String account;
    private String name;
    private String serviceUrl;
    private String password;
    /**
     * Instances made by the public constructor start with this flag false.
     */
    private boolean isCheck;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field written is a file descriptor.
        return 0;
    }

    public SchoolManagment() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in the order account, name, serviceUrl, password, isCheck, num; reading in
        // any other order would put values into the wrong fields.
        ParcelCompat mParcelCompat = new ParcelCompat(dest);
        mParcelCompat.writeString(account);
        mParcelCompat.writeString(name);
        mParcelCompat.writeString(serviceUrl);
        mParcelCompat.writeString(password);
        mParcelCompat.writeBoolean(isCheck);
        mParcelCompat.writeString(num);
    }

    /**
     * Android finds CREATOR by name to rebuild instances; createFromParcel hands the parcel to the
     * private constructor.
     */
    public static final Parcelable.Creator<SchoolManagment> CREATOR = new Creator<SchoolManagment>() {

        @Override
        public SchoolManagment createFromParcel(Parcel source) {
            return new SchoolManagment(source);
        }

        @Override
        public SchoolManagment[] newArray(int size) {
            return new SchoolManagment[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote, and being private it is reached only through
     * CREATOR.
     */
    private SchoolManagment(Parcel in) {
        ParcelCompat mParcelCompat = new ParcelCompat(in);
        account = mParcelCompat.readString();
        name = mParcelCompat.readString();
        serviceUrl = mParcelCompat.readString();
        password = mParcelCompat.readString();
        isCheck = mParcelCompat.readBoolean();
        num = mParcelCompat.readString();
    }

}
