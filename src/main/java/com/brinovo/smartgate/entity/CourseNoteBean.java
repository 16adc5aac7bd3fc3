package com.brinovo.smartgate.entity;

public class CourseNoteBean extends CourseBaseBean {

	/**
	 * TrainNoteUid
	 */
	private String train_note_uid;
	/**
	 * TrainLessonUid
	 */
	private String train_lesson_uid;
	/**
	 * TrainUid
	 */
	private String train_uid;
	/**
	 * LessonUid
	 */
	private String lesson_uid;
	/**
	 * UserUid
	 */
	private String user_uid;
	/**
	 * Note笔记
	 */
	private String note;
	/**
	 * CurStudyPosition
	 */
	private String cur_study_position;
	/**
	 * CreateTime
	 */
	private String create_time;
	/**
	 * FileName
	 */
	private String file_name;
	
	/**
	 * @return the train_note_uid
	 */
	public String getTrain_note_uid() {
		return train_note_uid;
	}
	/**
	 * @param train_note_uid the train_note_uid to set
	 */
	public void setTrain_note_uid(String train_note_uid) {
		this.train_note_uid = train_note_uid;
	}
	/**
	 * @return the train_lesson_uid
	 */
	public String getTrain_lesson_uid() {
		return train_lesson_uid;
	}
	/**
	 * @param train_lesson_uid the train_lesson_uid to set
	 */
	public void setTrain_lesson_uid(String train_lesson_uid) {
		this.train_lesson_uid = train_lesson_uid;
	}
	/**
	 * @return the train_uid
	 */
	public String getTrain_uid() {
		return train_uid;
	}
	/**
	 * @param train_uid the train_uid to set
	 */
	public void setTrain_uid(String train_uid) {
		this.train_uid = train_uid;
	}
	/**
	 * @return the lesson_uid
	 */
	public String getLesson_uid() {
		return lesson_uid;
	}
	/**
	 * @param lesson_uid the lesson_uid to set
	 */
	public void setLesson_uid(String lesson_uid) {
		this.lesson_uid = lesson_uid;
	}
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
	 * @return the note
	 */
	public String getNote() {
		return note;
	}
	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * @return the cur_study_position
	 */
	public String getCur_study_position() {
		return cur_study_position;
	}
	/**
	 * @param cur_study_position the cur_study_position to set
	 */
	public void setCur_study_position(String cur_study_position) {
		this.cur_study_position = cur_study_position;
	}
	/**
	 * @return the create_time
	 */
	public String getCreate_time() {
		return create_time;
	}
	/**
	 * @param create_time the create_time to set
	 */
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	/**
	 * @return the file_name
	 */
	public String getFile_name() {
		return file_name;
	}
	/**
	 * @param file_name the file_name to set
	 */
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	@Override
	public String toString() {
		return "CourseNoteBean [train_note_uid=" + train_note_uid
				+ ", train_lesson_uid=" + train_lesson_uid + ", train_uid="
				+ train_uid + ", lesson_uid=" + lesson_uid + ", user_uid="
				+ user_uid + ", note=" + note + ", cur_study_position="
				+ cur_study_position + ", create_time=" + create_time
				+ ", file_name=" + file_name + "]";
	}
}
