/*
 * Maps one row of the course_record table onto a bean, each field tied to a column by its @IColumn
 * value, with plain getters and setters for reading and filling it. _id is flagged through @IID as
 * an auto-increment key, and only user_uid and lesson_uid also carry @IArgs.
 */
package com.brinovo.smartgate.entity;

import com.brinovo.smartgate.dao.IArgs;
import com.brinovo.smartgate.dao.IColumn;
import com.brinovo.smartgate.dao.IID;
import com.brinovo.smartgate.dao.ITableName;

/**
 * 课程记录表
 */
@ITableName("course_record")
public class CourseRecordBean extends CourseBaseBean {

	/**
	 * No setter is declared for _id, so this class's methods give no way to assign it.
	 */
	@IID(autoIncrement  = true)
	@IColumn("_id")
	private String _id;
	


	@IColumn("user_uid")
	@IArgs("user_uid")
	private String user_uid;

	/**
	 * The column name comes from the annotation, not the field name, so renaming the capitalised
	 * field leaves the column lesson_uid unchanged.
	 */
	@IColumn("lesson_uid")
	@IArgs("lesson_uid")
	private String LessonUid;

	@IColumn("courseware_hash")
	private String CoursewareHash;

	@IColumn("coursewarefile_name")
	private String CoursewareFileName;

	@IColumn("course_position")
	private String CoursePosition;

	
	/**
	 * @return the _id
	 */
	public String get_id() {
		return _id;
	}

	public String getUser_uid() {
		return user_uid;
	}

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
	 * @return the coursewareFileName
	 */
	public String getCoursewareFileName() {
		return CoursewareFileName;
	}

	/**
	 * @param coursewareFileName
	 *            the coursewareFileName to set
	 */
	public void setCoursewareFileName(String coursewareFileName) {
		CoursewareFileName = coursewareFileName;
	}

	/**
	 * @return the coursePosition
	 */
	public String getCoursePosition() {
		return CoursePosition;
	}

	/**
	 * @param coursePosition
	 *            the coursePosition to set
	 */
	public void setCoursePosition(String coursePosition) {
		CoursePosition = coursePosition;
	}

	@Override
	public String toString() {
		// Only the six fields declared here are printed, under the label CourseRecord, and nothing
		// declared in CourseBaseBean appears.
		return "CourseRecord [_id=" + _id + ", user_uid=" + user_uid + ", LessonUid=" + LessonUid
				+ ", CoursewareHash=" + CoursewareHash + ", CoursewareFileName="
				+ CoursewareFileName + ", CoursePosition=" + CoursePosition + "]";
	}

}
