/*
 * Holds the logged-in user's profile and organization settings, and travels between components by
 * Java serialization or Parcel. Besides identity and contact data, it carries the organization
 * server address, the chat server host, port and domains, home page menu options and a map of
 * menus. writeToParcel and the private Parcel constructor handle the scalar fields in one fixed
 * sequence, then the menu map as a count-prefixed block. The two methods must therefore stay in
 * step field for field.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录用户
 */
public class VUser implements Serializable, Parcelable {

	private static final long serialVersionUID = 2296402600988055301L;

	/** 用户uid */
	private String uid;
	/** 登录名 */
	private String loginName;
	/** 用户姓名 */
	private String userName;
	private String user_pwd;
	/** 登录时输入的密码(已编码) */
	private String login_password;
	private String key;
	/** 所在机构服务器地址 */
	private String serviceUrl;
	/** 机构服务号 */
	private String number;
	/** 机构类型 */
	private int type;
	private boolean sucess;
	private String error;
	private String sex;
	private String birthday;
	private String email;
	private String mobilephone;
	private String telephone;
	private String province;
	private String city;
	private String userPhoto;
	private String userCode;
	/** 部门uid */
	private String did;
	private String deptName;
	private String fulldeptName;
	private String joinDate;
	private String product_name;
	private String is_showAbout;
	private String modulesShow;
	/** 是否开启第三方应用 */
	private String isOpen;
	private String appName;
	private String appUrl;
	private String appImg;
	/** 首页显示的菜单类型 */
	private int positionType;
	private String firstMenuName;
	/** 公告菜单名称 */
	private String notifyMenuName;
	/** OpenFire服务器 */
	private String serverIp;
	/**
	 * Port paired with serverIp; as a primitive it is 0 until set.
	 */
	private int serverPort;
	private String doMain;
	private String subDomain;
	private String customPwd;
	/** 菜单，键为菜单在列表中的序号 */
	private Map<Integer, MenuMessage> APPInfo;

	/**
	 * Static CREATOR required by Parcelable. createFromParcel delegates to the private Parcel
	 * constructor, and newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<VUser> CREATOR = new Parcelable.Creator<VUser>() {

		@Override
		public VUser createFromParcel(Parcel source) {
			return new VUser(source);
		}

		@Override
		public VUser[] newArray(int size) {
			return new VUser[size];
		}
	};

	/**
	 * Public no-argument constructor for creation through setters; the Parcel constructor below is
	 * used only by CREATOR.
	 */
	public VUser() {
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUser_pwd() {
		return user_pwd;
	}

	public void setUser_pwd(String user_pwd) {
		this.user_pwd = user_pwd;
	}

	public String getLogin_password() {
		return login_password;
	}

	public void setLogin_password(String login_password) {
		this.login_password = login_password;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSucess() {
		return sucess;
	}

	public void setSucess(boolean sucess) {
		this.sucess = sucess;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getFulldeptName() {
		return fulldeptName;
	}

	public void setFulldeptName(String fulldeptName) {
		this.fulldeptName = fulldeptName;
	}

	public String getJoinDate() {
		return joinDate;
	}

	public void setJoinDate(String joinDate) {
		this.joinDate = joinDate;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getIs_showAbout() {
		return is_showAbout;
	}

	public void setIs_showAbout(String is_showAbout) {
		this.is_showAbout = is_showAbout;
	}

	public String getModulesShow() {
		return modulesShow;
	}

	public void setModulesShow(String modulesShow) {
		this.modulesShow = modulesShow;
	}

	public String getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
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

	public int getPositionType() {
		return positionType;
	}

	public void setPositionType(int positionType) {
		this.positionType = positionType;
	}

	public String getFirstMenuName() {
		return firstMenuName;
	}

	public void setFirstMenuName(String firstMenuName) {
		this.firstMenuName = firstMenuName;
	}

	public String getNotifyMenuName() {
		return notifyMenuName;
	}

	public void setNotifyMenuName(String notifyMenuName) {
		this.notifyMenuName = notifyMenuName;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getDoMain() {
		return doMain;
	}

	public void setDoMain(String doMain) {
		this.doMain = doMain;
	}

	public String getSubDomain() {
		return subDomain;
	}

	public void setSubDomain(String subDomain) {
		this.subDomain = subDomain;
	}

	public String getCustomPwd() {
		return customPwd;
	}

	public void setCustomPwd(String customPwd) {
		this.customPwd = customPwd;
	}

	/**
	 * Returns the stored map itself, not a copy, so entries added or removed through it change
	 * this user's menus.
	 */
	public Map<Integer, MenuMessage> getAPPInfo() {
		return APPInfo;
	}

	/**
	 * Keeps the caller's map reference as given; a null map is allowed and is carried through the
	 * Parcel as null.
	 */
	public void setAPPInfo(Map<Integer, MenuMessage> APPInfo) {
		this.APPInfo = APPInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write sequence here defines the Parcel layout: 39 scalar values (strings, with ints
		// for type, positionType and serverPort and a boolean for sucess), then the menu block.
		ParcelCompat pc = new ParcelCompat(dest);
		pc.writeString(uid);
		pc.writeString(loginName);
		pc.writeString(userName);
		pc.writeString(user_pwd);
		pc.writeString(login_password);
		pc.writeString(key);
		pc.writeString(serviceUrl);
		pc.writeString(number);
		pc.writeInt(type);
		pc.writeBoolean(sucess);
		pc.writeString(error);
		pc.writeString(sex);
		pc.writeString(birthday);
		pc.writeString(email);
		pc.writeString(mobilephone);
		pc.writeString(telephone);
		pc.writeString(province);
		pc.writeString(city);
		pc.writeString(userPhoto);
		pc.writeString(userCode);
		pc.writeString(did);
		pc.writeString(deptName);
		pc.writeString(fulldeptName);
		pc.writeString(joinDate);
		pc.writeString(product_name);
		pc.writeString(is_showAbout);
		pc.writeString(modulesShow);
		pc.writeString(isOpen);
		pc.writeString(appName);
		pc.writeString(appUrl);
		pc.writeString(appImg);
		pc.writeInt(positionType);
		pc.writeString(firstMenuName);
		pc.writeString(notifyMenuName);
		pc.writeString(serverIp);
		pc.writeInt(serverPort);
		pc.writeString(doMain);
		pc.writeString(subDomain);
		pc.writeString(customPwd);
		// 菜单逐项写入，不经过MenuMessage自身的Parcel读写
		pc.writeInt(APPInfo == null ? -1 : APPInfo.size());
		if (APPInfo != null) {
			// Each entry is written as key, menu name, show flag, then its app list. Entry order
			// follows the map's iteration, and the reader rebuilds by key, so order does not
			// matter.
			for (Map.Entry<Integer, MenuMessage> entry : APPInfo.entrySet()) {
				MenuMessage menu = entry.getValue();
				pc.writeInt(entry.getKey());
				// The menu value is dereferenced directly, so a null MenuMessage stored in the map
				// throws NullPointerException here.
				pc.writeString(menu.getMenuName());
				pc.writeBoolean(menu.isIs_showP());
				// The list goes straight onto the Parcel, not through pc, using AppInfoMessage's
				// own Parcelable form. writeTypedList records -1 for a null list, and
				// createTypedArrayList on the read side then returns null.
				dest.writeTypedList(menu.getAppInfo());
			}
		}
	}

	/**
	 * Reads in exactly the sequence writeToParcel wrote; a single missing or swapped read shifts
	 * every later field, including the menu block.
	 */
	private VUser(Parcel in) {
		ParcelCompat pc = new ParcelCompat(in);
		uid = pc.readString();
		loginName = pc.readString();
		userName = pc.readString();
		user_pwd = pc.readString();
		login_password = pc.readString();
		key = pc.readString();
		serviceUrl = pc.readString();
		number = pc.readString();
		type = pc.readInt();
		sucess = pc.readBoolean();
		error = pc.readString();
		sex = pc.readString();
		birthday = pc.readString();
		email = pc.readString();
		mobilephone = pc.readString();
		telephone = pc.readString();
		province = pc.readString();
		city = pc.readString();
		userPhoto = pc.readString();
		userCode = pc.readString();
		did = pc.readString();
		deptName = pc.readString();
		fulldeptName = pc.readString();
		joinDate = pc.readString();
		product_name = pc.readString();
		is_showAbout = pc.readString();
		modulesShow = pc.readString();
		isOpen = pc.readString();
		appName = pc.readString();
		appUrl = pc.readString();
		appImg = pc.readString();
		positionType = pc.readInt();
		firstMenuName = pc.readString();
		notifyMenuName = pc.readString();
		serverIp = pc.readString();
		serverPort = pc.readInt();
		doMain = pc.readString();
		subDomain = pc.readString();
		customPwd = pc.readString();
		// A negative count leaves APPInfo null, and 0 gives an empty HashMap. With a count of 2,
		// the loop reads two blocks of index, name, flag and list.
		int menuCount = pc.readInt();
		if (menuCount >= 0) {
			APPInfo = new HashMap<Integer, MenuMessage>();
			for (int i = 0; i < menuCount; i++) {
				int index = pc.readInt();
				// Only the menu name, show flag and app list are restored for each menu, matching
				// the three parts written per entry.
				MenuMessage menu = new MenuMessage();
				menu.setMenuName(pc.readString());
				menu.setIs_showP(pc.readBoolean());
				// Reads from in directly to mirror the writeTypedList call made on dest.
				menu.setAppInfo(in.createTypedArrayList(AppInfoMessage.CREATOR));
				// Keys come from the written map, where each key appears once, so each put adds a
				// new entry under its original index.
				APPInfo.put(index, menu);
			}
		}
	}
}
