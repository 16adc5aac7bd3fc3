/*
 * Serializable result holding a success flag, a background image address and the list of icon
 * entries shown on the home page.
 */
package com.brinovo.smartgate.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 首页数据：背景图和应用图标列表
 */
public class HomePageBean implements Serializable {

	private static final long serialVersionUID = 2296402600988055308L;

	private boolean isSuccess;

	private String imgUrl;

	private List<PhotoMessage> photoList;

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public List<PhotoMessage> getPhotoList() {
		return photoList;
	}

	/**
	 * Stores the caller's list reference as given, so later changes to that list show through
	 * getPhotoList.
	 */
	public void setPhotoList(List<PhotoMessage> photoList) {
		this.photoList = photoList;
	}
}
