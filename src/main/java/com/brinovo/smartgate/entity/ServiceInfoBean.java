/*
 * Carries one registration entry through setters and getters, Java serialization and Android
 * Parcel. The entry holds uid and code, commany_name, logo, TypeName, a numeric type, user count,
 * service URL, num, account and password, two string markers, and a second username/password pair.
 * writeToParcel writes all fifteen fields, two of them ints, through ParcelCompat. The private
 * Parcel constructor reads them in the identical order, which is the only contract between the two
 * sides.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;

/**
 * 中转服务器注册信息（号码，账号，密码，服务地址）
 */
public class ServiceInfoBean implements Serializable, Parcelable {

    /**
     * A negative value is valid here; Java serialization only compares it for equality between the
     * writing and reading class.
     */
    private static final long serialVersionUID = -4816435636708263532L;

    private String register_uid;

    private String register_code;

    private String commany_name;

    private String service_logo;

    private String TypeName;

    /**
     * type is an int kept apart from the TypeName string, and nothing in the class keeps the two
     * consistent.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int service_users;

    private String serviceUrl;

    private String num;

    private String account;

    private String password;

    /**
     * isRelate2User and isFromService are strings, not booleans, so any text or null may be
     * stored. No code here interprets them.
     */
    private String isRelate2User;

    /**
     * ServiceUserName and ServicePassword are stored apart from account and password. Each pair
     * has its own accessors and its own slots in the parcel.
     */
    private String ServiceUserName;

    private String ServicePassword;
    private String isFromService;

    public String getIsFromService() {
        return isFromService;
    }

    public void setIsFromService(String isFromService) {
        this.isFromService = isFromService;
    }

    public String getIsRelate2User() {
        return isRelate2User;
    }

    public void setIsRelate2User(String isRelate2User) {
        this.isRelate2User = isRelate2User;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getRegister_uid() {
        return register_uid;
    }

    public void setRegister_uid(String register_uid) {
        this.register_uid = register_uid;
    }

    public String getRegister_code() {
        return register_code;
    }

    public void setRegister_code(String register_code) {
        this.register_code = register_code;
    }

    public String getCommany_name() {
        return commany_name;
    }

    public void setCommany_name(String commany_name) {
        this.commany_name = commany_name;
    }

    public String getService_logo() {
        return service_logo;
    }

    public void setService_logo(String service_logo) {
        this.service_logo = service_logo;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public int getService_users() {
        return service_users;
    }

    public void setService_users(int service_users) {
        this.service_users = service_users;
    }

    public String getServiceUserName() {
        return ServiceUserName;
    }

    public void setServiceUserName(String serviceUserName) {
        ServiceUserName = serviceUserName;
    }

    public String getServicePassword() {
        return ServicePassword;
    }

    public void setServicePassword(String servicePassword) {
        ServicePassword = servicePassword;
    }

    /**
     * Lists all fifteen fields in declaration order, and null values print as "null".
     */
    @Override
    public String toString() {
        return "ServiceInfoBean [register_uid=" + register_uid + ", register_code=" + register_code
                + ", commany_name=" + commany_name + ", service_logo=" + service_logo + ", TypeName=" + TypeName
                + ", type=" + type + ", service_users=" + service_users + ", serviceUrl=" + serviceUrl + ", num=" + num
                + ", account=" + account + ", password=" + password + ", isRelate2User=" + isRelate2User
                + ", isFromService=" + isFromService + ", ServiceUserName=" + ServiceUserName + ", ServicePassword="
                + ServicePassword + "]";
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel order differs from declaration order: service_users goes before type, and
     * isFromService sits between serviceUrl and num. The constructor follows this sequence, not
     * the field list, so a new field must be added at matching positions in both methods. For
     * example, writing type before service_users here alone would make the reader store the type
     * in service_users and the count in type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelCompat mParcelCompat = new ParcelCompat(dest);
        mParcelCompat.writeString(register_uid);
        mParcelCompat.writeString(register_code);
        mParcelCompat.writeString(commany_name);
        mParcelCompat.writeString(service_logo);
        mParcelCompat.writeString(TypeName);
        mParcelCompat.writeInt(service_users);
        mParcelCompat.writeInt(type);
        mParcelCompat.writeString(serviceUrl);
        mParcelCompat.writeString(isFromService);
        mParcelCompat.writeString(num);
        mParcelCompat.writeString(account);
        mParcelCompat.writeString(password);
        mParcelCompat.writeString(isRelate2User);
        mParcelCompat.writeString(ServiceUserName);
        mParcelCompat.writeString(ServicePassword);
    }

    /**
     * Must stay public static final and named exactly CREATOR, since Android finds it by that name
     * when unparceling.
     */
    public static final Parcelable.Creator<ServiceInfoBean> CREATOR = new Creator<ServiceInfoBean>() {

        @Override
        public ServiceInfoBean createFromParcel(Parcel source) {
            return new ServiceInfoBean(source);
        }

        @Override
        public ServiceInfoBean[] newArray(int size) {
            return new ServiceInfoBean[size];
        }
    };

    /**
     * Explicit because the private Parcel constructor suppresses the default one. It leaves ints
     * at 0 and strings null.
     */
    public ServiceInfoBean() {
        super();
    }

    /**
     * Reads fifteen values mirroring writeToParcel, with the two readInt calls at positions six
     * and seven.
     */
    private ServiceInfoBean(Parcel in) {
        ParcelCompat mParcelCompat = new ParcelCompat(in);
        register_uid = mParcelCompat.readString();
        register_code = mParcelCompat.readString();
        commany_name = mParcelCompat.readString();
        service_logo = mParcelCompat.readString();
        TypeName = mParcelCompat.readString();
        service_users = mParcelCompat.readInt();
        type = mParcelCompat.readInt();
        serviceUrl = mParcelCompat.readString();
        isFromService = mParcelCompat.readString();
        num = mParcelCompat.readString();
        account = mParcelCompat.readString();
        password = mParcelCompat.readString();
        isRelate2User = mParcelCompat.readString();
        ServiceUserName = mParcelCompat.readString();
        ServicePassword = mParcelCompat.readString();
    }

}
