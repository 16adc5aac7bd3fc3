/*
 * Holds one courseware file's picture data: identifiers and file details, an image count, the
 * current display page and a list of picture entries. It is only Serializable, not Parcelable, and
 * has no logic beyond its accessors.
 */
package com.brinovo.smartgate.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程图片表实体
 */
public class PictureArrayCourseware implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String courseUid; 
	private String fileName; 
	private String webFileUrl;
	private String fileOrder;
	private String imgExt; 
	/*
	 * 显示页数
	 */
	private int postion;
	/**
	 * A separate value that is not derived from pictureArrays.size(); only callers keep the two in
	 * step.
	 */
	private int imgCount;
	/*
	 * 课程图片数组
	 */
	private List<String> pictureArrays = new ArrayList<String>();
	public String getCourseUid() {
		return courseUid;
	}
	public void setCourseUid(String courseUid) {
		this.courseUid = courseUid;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getWebFileUrl() {
		return webFileUrl;
	}
	public void setWebFileUrl(String webFileUrl) {
		this.webFileUrl = webFileUrl;
	}
	public String getFileOrder() {
		return fileOrder;
	}
	public void setFileOrder(String fileOrder) {
		this.fileOrder = fileOrder;
	}
	public String getImgExt() {
		return imgExt;
	}
	public void setImgExt(String imgExt) {
		this.imgExt = imgExt;
	}
	public int getImgCount() {
		return imgCount;
	}
	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
	}
	/**
	 * A fresh instance returns an empty ArrayList, never null. After setPictureArrays the getter
	 * returns whatever list was stored, null included, and callers share that same list object.
	 */
	public List<String> getPictureArrays() {
		return pictureArrays;
	}
	public void setPictureArrays(List<String> pictureArrays) {
		this.pictureArrays = pictureArrays;
	}
	/**
	 * Holds the display page; nothing here bounds it by imgCount.
	 */
	public int getPostion() {
		return postion;
	}
	public void setPostion(int postion) {
		this.postion = postion;
	}
	

}
