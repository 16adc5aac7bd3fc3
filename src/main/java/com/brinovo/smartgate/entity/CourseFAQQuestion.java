package com.brinovo.smartgate.entity;

public class CourseFAQQuestion extends CourseBaseBean {

	/**
	 * 随堂测页面属性
	 */
	private String lesson_uid;
	private String course_hash;
	private String lesson_question_uid;
	private String create_time;
	private String question_content;
	private String file_name;
	private String cur_study_position;
	private int answer_count;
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
	 * @return the course_hash
	 */
	public String getCourse_hash() {
		return course_hash;
	}
	/**
	 * @param course_hash the course_hash to set
	 */
	public void setCourse_hash(String course_hash) {
		this.course_hash = course_hash;
	}
	/**
	 * @return the lesson_question_uid
	 */
	public String getLesson_question_uid() {
		return lesson_question_uid;
	}
	/**
	 * @param lesson_question_uid the lesson_question_uid to set
	 */
	public void setLesson_question_uid(String lesson_question_uid) {
		this.lesson_question_uid = lesson_question_uid;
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
	 * @return the question_content
	 */
	public String getQuestion_content() {
		return question_content;
	}
	/**
	 * @param question_content the question_content to set
	 */
	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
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
	 * @return the answer_count
	 */
	public int getAnswer_count() {
		return answer_count;
	}
	/**
	 * @param answer_count the answer_count to set
	 */
	public void setAnswer_count(int answer_count) {
		this.answer_count = answer_count;
	}
	@Override
	public String toString() {
		return "CourseFAQ [lesson_uid=" + lesson_uid + ", course_hash="
				+ course_hash + ", lesson_question_uid="
						+ lesson_question_uid + ", create_time=" + create_time
						+ ", question_content=" + question_content + ", file_name="
						+ file_name + ", cur_study_position=" + cur_study_position
						+ ", answer_count=" + answer_count + "]";
	}
}
