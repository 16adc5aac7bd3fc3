/*
 * Carries one entry of a forum's first-level list, such as its ids, name, image, ordering,
 * anonymity flag and points settings, together with page-level data: an error message, the total
 * page count and a post count. Everything is plain fields with getters and setters, and the class
 * is Serializable so an instance can be passed whole, for example in an Intent or Bundle.
 */
package com.brinovo.smartgate.entity;

import java.io.Serializable;

/**
 * 避风港首页内容
 */
public class ForumFirstListBean implements Serializable {
	
	/**
	 * Fixed at 1; changing it breaks deserialization of instances written with the old value.
	 */
	private static final long serialVersionUID = 1L;
	
	/** 错误信息  */
	private String errorMsg;
	/** 总页数  */
	private int totalPageNum;
	/** 发帖总数  */
	private int topiCount;
	/** 简介图片  */
	private String forum_img;
	
	/** 主题的ID  */
	private String forum_uid;
	/** 父主题的ID  */
	private String parent_forum_uid;
	/** 文件夹的ID  */
	private String folder_uid;
	/** 主题名称  */
	private String forum_name;
	/** 是否允许匿名  */
	private String is_allow_anonymous;
	/** 主题展示顺序  */
	private String list_order;
	/** 避风港简介  */
	private String remarks;
	/** 主题类型引用码  */
	private String forum_type_code;
	/** 每天最多获得积分  */
	private int integral;
	/** 加积分方式  */
	private String set_integral;
	
	/**
	 * integral is an int while set_integral is kept as a String; each is read and written on its
	 * own with no conversion between them.
	 */
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public String getForum_img() {
		return forum_img;
	}
	public void setForum_img(String forum_img) {
		this.forum_img = forum_img;
	}
	/**
	 * The accessor keeps the field's spelling, topiCount, so callers must use getTopiCount and
	 * setTopiCount.
	 */
	public int getTopiCount() {
		return topiCount;
	}
	public void setTopiCount(int topiCount) {
		this.topiCount = topiCount;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	/**
	 * totalPageNum is an int here, whereas ExamAndQuestionnaire keeps its page count as a String.
	 */
	public int getTotalPageNum() {
		return totalPageNum;
	}
	public void setTotalPageNum(int totalPageNum) {
		this.totalPageNum = totalPageNum;
	}
	public String getForum_uid() {
		return forum_uid;
	}
	public void setForum_uid(String forum_uid) {
		this.forum_uid = forum_uid;
	}
	public String getParent_forum_uid() {
		return parent_forum_uid;
	}
	public void setParent_forum_uid(String parent_forum_uid) {
		this.parent_forum_uid = parent_forum_uid;
	}
	public String getFolder_uid() {
		return folder_uid;
	}
	public void setFolder_uid(String folder_uid) {
		this.folder_uid = folder_uid;
	}
	public String getForum_name() {
		return forum_name;
	}
	public void setForum_name(String forum_name) {
		this.forum_name = forum_name;
	}
	public String getIs_allow_anonymous() {
		return is_allow_anonymous;
	}
	public void setIs_allow_anonymous(String is_allow_anonymous) {
		this.is_allow_anonymous = is_allow_anonymous;
	}
	public String getList_order() {
		return list_order;
	}
	public void setList_order(String list_order) {
		this.list_order = list_order;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getForum_type_code() {
		return forum_type_code;
	}
	public void setForum_type_code(String forum_type_code) {
		this.forum_type_code = forum_type_code;
	}
	public String getSet_integral() {
		return set_integral;
	}
	public void setSet_integral(String set_integral) {
		this.set_integral = set_integral;
	}
	
	/**
	 * Static, so it returns the class constant without touching instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * topiCount, forum_img and integral are left out of this text, so log output does not show
	 * them.
	 */
	@Override
	public String toString() {
		return "ForumFistListBean [errorMsg=" + errorMsg + ", totalPageNum="
				+ totalPageNum + ", forum_uid=" + forum_uid + ", parent_forum_uid="
				+ parent_forum_uid + ", folder_uid=" + folder_uid
				+ ", forum_name=" 
				+ forum_name + ", is_allow_anonymous=" + is_allow_anonymous 
				+ ", list_order=" + list_order + ", remarks=" + remarks
				+ ", forum_type_code=" + forum_type_code
				+ ", set_integral=" + set_integral + "]";
	}
	
	
}
