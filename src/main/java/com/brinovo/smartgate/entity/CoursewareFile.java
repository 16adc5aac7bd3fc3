package com.brinovo.smartgate.entity;

public class CoursewareFile  extends CourseBaseBean {

	private String mEntranceName;
	private String mFileName;
	private long mFileLength;
	private String mUrl; 
	private int mCoursewareFileShowType = -1;
	
	
	private static final String[][] fileTypes = { // 不同类型文件集合
			/** 视频文件 **/
			{ "mp4","rmvb","avi","wmv","rm","mpeg","mpg","vob","dat","flv","mkv","mov","3gp","m4v","asf","ts","mp3","wav","wma" },
			/** web文件 **/
			{ "html","htm","txt","xml" },
			/** 图片文件 **/
			{ "jpg","jpeg","bmp","png" },
			/** flash文件 **/
			{ "swf" },
			/** 文档文件 **/
			{ "pdf","doc","xls","ppt","docx","xlsx","pptx","djvu","djv" }};
		
	
	/**
	 * @return the mEntranceName
	 */
	public String getEntranceName() {
		return mEntranceName;
	}
	/**
	 * @param entranceName the mEntranceName to set
	 */
	public void setEntranceName(String entranceName) {
		this.mEntranceName = entranceName;
	}
	/**
	 * @return the mFileName
	 */
	public String getFileName() {
		return mFileName;
	}
	/**
	 * @param fileName the mFileName to set; also derives the show type from its extension
	 */
	public void setFileName(String fileName) {
		this.mFileName = fileName;
		
		int index = mFileName.lastIndexOf(".");
		String curFileType = (index != -1) ? mFileName.substring(index + 1) : "";
		for (int i = 0; i < fileTypes.length; i++) {
			for (int j = 0; j < fileTypes[i].length; j++) {
				if (fileTypes[i][j].equalsIgnoreCase(curFileType)) {
					mCoursewareFileShowType = i;
				}
			}
		}
	}
	/**
	 * @return the mFileLength
	 */
	public long getFileLength() {
		return mFileLength;
	}
	/**
	 * @param fileLength the mFileLength to set
	 */
	public void setFileLength(long fileLength) {
		this.mFileLength = fileLength;
	}
	/**
	 * @return the mUrl
	 */
	public String getUrl() {
		return mUrl;
	}
	/**
	 * @param url the mUrl to set
	 */
	public void setUrl(String url) {
		this.mUrl = url;
	}
	
	/**
	 * @return the mCoursewareFileShowType
	 */
	public int getCoursewareFileShowType() {
		return mCoursewareFileShowType;
	}
	
	
	
	@Override
	public String toString() {
		return "CoursewareFile [mEntranceName=" + mEntranceName
				+ ", mFileName=" + mFileName + ", mFileLength=" + mFileLength
				+ ", mUrl=" + mUrl + ", mCoursewareFileShowType="
				+ mCoursewareFileShowType + "]";
	}

	
	
	
}
