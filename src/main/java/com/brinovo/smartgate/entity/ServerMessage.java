/*
 * Bundles eight values into one object: serverURL, message text, a success flag, an error message,
 * commany_name, service_type, service_users and service_logo. They move through Java serialization
 * or an Android Parcel. Its parcel order is strings, two ints, two more strings, then the boolean.
 * The private Parcel constructor reads them back in that same order through ParcelCompat.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;

/**
 * 中转服务器返回的数据实体
 */
public class ServerMessage implements Serializable, Parcelable {

    /**
     * This class has its own id, used only when Java serialization checks class compatibility on
     * read.
     */
    private static final long serialVersionUID = 2296402600988055125L;

    private String serverURL;

    private String message;

    /**
     * isSuccess() returns false on a new instance until setSuccess(true) is called.
     */
    private boolean isSuccess;

    private String commany_name;

    private String errorMsg;
    private int service_type;

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getCommany_name() {
        return commany_name;
    }

    public void setCommany_name(String commany_name) {
        this.commany_name = commany_name;
    }

    public int getService_users() {
        return service_users;
    }

    public void setService_users(int service_users) {
        this.service_users = service_users;
    }

    public String getService_logo() {
        return service_logo;
    }

    public void setService_logo(String service_logo) {
        this.service_logo = service_logo;
    }

    /**
     * These two fields are declared below their accessors, which Java allows. The parcel order is
     * fixed by writeToParcel, not by where fields appear.
     */
    private int service_users;

    private String service_logo;

    @Override
    public int describeContents() {
        return 0;
    }

    public ServerMessage() {
        super();
    }

    /**
     * The order is serverURL, message, commany_name, service_users, service_type, service_logo,
     * errorMsg, isSuccess. Both ints use readInt on the other side, so swapping them here without
     * the constructor would silently exchange service_users and service_type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelCompat mParcelCompat = new ParcelCompat(dest);
        mParcelCompat.writeString(serverURL);
        mParcelCompat.writeString(message);
        mParcelCompat.writeString(commany_name);
        mParcelCompat.writeInt(service_users);
        mParcelCompat.writeInt(service_type);
        mParcelCompat.writeString(service_logo);
        mParcelCompat.writeString(errorMsg);
        mParcelCompat.writeBoolean(isSuccess);
    }

    public static final Parcelable.Creator<ServerMessage> CREATOR = new Creator<ServerMessage>() {

        @Override
        public ServerMessage createFromParcel(Parcel source) {
            return new ServerMessage(source);
        }

        @Override
        public ServerMessage[] newArray(int size) {
            return new ServerMessage[size];
        }
    };

    /**
     * Must mirror writeToParcel one for one. The boolean comes last, so it is read only after all
     * five strings and both ints.
     */
    private ServerMessage(Parcel in) {
        ParcelCompat mParcelCompat = new ParcelCompat(in);
        serverURL = mParcelCompat.readString();
        message = mParcelCompat.readString();
        commany_name = mParcelCompat.readString();
        service_users = mParcelCompat.readInt();
        service_type = mParcelCompat.readInt();
        service_logo = mParcelCompat.readString();
        errorMsg = mParcelCompat.readString();
        isSuccess = mParcelCompat.readBoolean();
    }

}
