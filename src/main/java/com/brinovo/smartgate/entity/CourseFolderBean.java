package com.brinovo.smartgate.entity;

public class CourseFolderBean extends CourseBaseBean {

	/**
	 * 文件夹下文件个数
	 */
	private int count;
	
	/**
	 * 文件夹Uid
	 */
	private String folder_uid;
	
	/**
	 * 父文件夹Uid
	 */
	private String parent_uid;
	
	/**
	 * 文件夹名称
	 */
	private String folder_name;
	
	/**
	 * 是否有子文件夹
	 */
	private String has_child;
	
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return the folder_uid
	 */
	public String getFolder_uid() {
		return folder_uid;
	}

	/**
	 * @param folder_uid the folder_uid to set
	 */
	public void setFolder_uid(String folder_uid) {
		this.folder_uid = folder_uid;
	}

	/**
	 * @return the parent_uid
	 */
	public String getParent_uid() {
		return parent_uid;
	}

	/**
	 * @param parent_uid the parent_uid to set
	 */
	public void setParent_uid(String parent_uid) {
		this.parent_uid = parent_uid;
	}

	/**
	 * @return the folder_name
	 */
	public String getFolder_name() {
		return folder_name;
	}

	/**
	 * @param folder_name the folder_name to set
	 */
	public void setFolder_name(String folder_name) {
		this.folder_name = folder_name;
	}

	public String getHas_child() {
		return has_child;
	}

	public void setHas_child(String has_child) {
		this.has_child = has_child;
	}

	@Override
	public String toString() {
		return "CourseFolderBean [count=" + count + ", folder_uid="
				+ folder_uid + ", parent_uid=" + parent_uid + ", folder_name="
				+ folder_name + ", has_child=" + has_child + "]";
	}
	

}
