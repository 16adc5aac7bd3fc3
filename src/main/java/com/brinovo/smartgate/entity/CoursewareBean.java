package com.brinovo.smartgate.entity;

import com.brinovo.smartgate.dao.IArgs;
import com.brinovo.smartgate.dao.IColumn;
import com.brinovo.smartgate.dao.IID;
import com.brinovo.smartgate.dao.ITableName;

import java.util.ArrayList;
import java.util.List;

@ITableName("courseware_info")
public class CoursewareBean extends CourseBaseBean {

	@IID(autoIncrement = true)
	@IColumn("_id")
	private String _id;
	
	@IColumn("user_uid")
	private String user_uid;

	@IColumn("lesson_uid")
	@IArgs("lesson_uid")
	private String LessonUid;

	@IColumn("courseware_hash")
	private String CoursewareHash;

	@IColumn("Courseware_Name")
	private String CoursewareName;

	@IColumn("courseware_type")
	private String CoursewareType;

	@IColumn("courseware_length")
	private String CoursewareLength;

	@IColumn("courseware_duration")
	private long CoursewareDuration;

	@IColumn("current_position")
	private long CurrentPosition;

	private List<CoursewareFile> coursewareFiles;

	/**
	 * @return the user_uid
	 */
	public String getUser_uid() {
		return user_uid;
	}

	/**
	 * @param user_uid the user_uid to set
	 */
	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}

	/**
	 * @return the lessonUid
	 */
	public String getLessonUid() {
		return LessonUid;
	}

	/**
	 * @param lessonUid
	 *            the lessonUid to set
	 */
	public void setLessonUid(String lessonUid) {
		LessonUid = lessonUid;
	}

	/**
	 * @return the coursewareHash
	 */
	public String getCoursewareHash() {
		return CoursewareHash;
	}

	/**
	 * @param coursewareHash
	 *            the coursewareHash to set
	 */
	public void setCoursewareHash(String coursewareHash) {
		CoursewareHash = coursewareHash;
	}

	/**
	 * @return the coursewareName
	 */
	public String getCoursewareName() {
		return CoursewareName;
	}

	/**
	 * @param coursewareName
	 *            the coursewareName to set
	 */
	public void setCoursewareName(String coursewareName) {
		CoursewareName = coursewareName;
	}

	/**
	 * @return the coursewareType
	 */
	public String getCoursewareType() {
		return CoursewareType;
	}

	/**
	 * @param coursewareType
	 *            the coursewareType to set
	 */
	public void setCoursewareType(String coursewareType) {
		CoursewareType = coursewareType;
	}

	/**
	 * @return the coursewareLength
	 */
	public String getCoursewareLength() {
		return CoursewareLength;
	}

	/**
	 * @param coursewareLength
	 *            the coursewareLength to set
	 */
	public void setCoursewareLength(String coursewareLength) {
		CoursewareLength = coursewareLength;
	}

	/**
	 * @return the coursewareDuration
	 */
	public long getCoursewareDuration() {
		return CoursewareDuration;
	}

	/**
	 * @param coursewareDuration
	 *            the coursewareDuration to set
	 */
	public void setCoursewareDuration(long coursewareDuration) {
		CoursewareDuration = coursewareDuration;
	}

	/**
	 * @return the currentPosition
	 */
	public long getCurrentPosition() {
		return CurrentPosition;
	}

	
	/**
	 * @param currentPosition
	 *            the currentPosition to set
	 */
	public void setCurrentPosition(long currentPosition) {
		CurrentPosition = currentPosition;
	}

	
	/**
	 * @return the coursewareFiles
	 */
	public List<CoursewareFile> getCoursewareFiles() {
		return coursewareFiles != null ? coursewareFiles : new ArrayList<CoursewareFile>();
	}


	/**
	 * @param coursewareFiles
	 *            the coursewareFiles to set
	 */
	public void setCoursewareFiles(List<CoursewareFile> coursewareFiles) {
		this.coursewareFiles = coursewareFiles;
	}

	@Override
	public String toString() {
		return "CoursewareBean [_id=" + _id + ", user_uid=" + user_uid
				+ ", LessonUid=" + LessonUid + ", CoursewareHash=" + CoursewareHash
				+ ", CoursewareName=" + CoursewareName + ", CoursewareType="
				+ CoursewareType + ", CoursewareLength=" + CoursewareLength
				+ ", CoursewareDuration=" + CoursewareDuration
				+ ", CurrentPosition=" + CurrentPosition + ", coursewareFiles="
				+ getCoursewareFiles().toArray().toString() + "]";
	}
	
	
}
