/*
 * Holds one exam or questionnaire paper: its identifiers, descriptive strings, timing values,
 * error text, the list of questions and the user's answers keyed by string, each with a getter and
 * setter. Instances can travel by Java serialization or as an Android Parcel. For the Parcel
 * route, writeToParcel emits the fields in a fixed sequence and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence. Count, score and time values are
 * kept as strings; only waitTime is an int.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamOrQnsPaperBean implements Serializable, Parcelable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2296402611988055224L;
	/*** 试卷ID    */
	private String paperUid;
	/*** 试卷名称 */
	private String paperName;
	/*** 题目数量 */
	private String questionNum;
	/*** 总分 */
	private String totalScore;
	/*** 考试开始时间     */
	private String beginTime;
	/*** 考试时限 */
	private String allowTime;
	/*** 试卷年级 */
	private String gradeUid;
	/*** 试卷描述  */
	private String paperDesc;
	/*** 出错信息  */
	private String error;
	/*** 是否允许显示答案*/
	private String allow_showAnswer;
	/*** 强制等待时间*/
	private int waitTime;
	/*** 试题内容   */
	private List<TitleAndContent> examInfo;
	/*** 用户答案 */
	private Map<String, String> userAnswerMap;
	/*** 是否允许前一题*/
	private String show_preQuestion;
	
	
	
	/**
	 * Returns the stored map itself, so a caller that puts entries into it changes this object's
	 * answers directly.
	 */
	public Map<String, String> getUserAnswerMap() {
		return userAnswerMap;
	}
	public void setUserAnswerMap(Map<String, String> userAnswerMap) {
		this.userAnswerMap = userAnswerMap;
	}
	public String getShow_preQuestion() {
		return show_preQuestion;
	}
	public void setShow_preQuestion(String show_preQuestion) {
		this.show_preQuestion = show_preQuestion;
	}
	public String getAllow_showAnswer() {
		return allow_showAnswer;
	}
	public void setAllow_showAnswer(String allow_showAnswer) {
		this.allow_showAnswer = allow_showAnswer;
	}
	public int getWaitTime() {
		return waitTime;
	}
	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getPaperDesc() {
		return paperDesc;
	}
	public void setPaperDesc(String paperDesc) {
		this.paperDesc = paperDesc;
	}
	public List<TitleAndContent> getExamInfo() {
		return examInfo;
	}
	public void setExamInfo(List<TitleAndContent> examInfo) {
		this.examInfo = examInfo;
	}
	public String getPaperUid() {
		return paperUid;
	}
	public void setPaperUid(String paperUid) {
		this.paperUid = paperUid;
	}
	public String getPaperName() {
		return paperName;
	}
	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}
	public String getQuestionNum() {
		return questionNum;
	}
	public void setQuestionNum(String questionNum) {
		this.questionNum = questionNum;
	}
	public String getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getAllowTime() {
		return allowTime;
	}
	public void setAllowTime(String allowTime) {
		this.allowTime = allowTime;
	}
	public String getGradeUid() {
		return gradeUid;
	}
	public void setGradeUid(String gradeUid) {
		this.gradeUid = gradeUid;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * Leaves every reference field null and waitTime at 0, so examInfo and userAnswerMap stay null
	 * until a setter fills them.
	 */
	public ExamOrQnsPaperBean() {
	}
	
	@Override
	public int describeContents() {
		// Zero means the parceled contents carry no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat pc = new ParcelCompat(dest);
		pc.writeString(this.paperUid);
		pc.writeString(this.paperName);
		pc.writeString(this.questionNum);
		pc.writeString(this.totalScore);
		pc.writeString(this.beginTime);
		pc.writeString(this.allowTime);
		pc.writeString(this.gradeUid);
		pc.writeString(this.paperDesc);
		pc.writeString(this.error);
		pc.writeString(this.allow_showAnswer);
		// same order as the parcel constructor reads them
		pc.writeInt(waitTime);
		pc.writeMap(userAnswerMap);
		// Each question is written through TitleAndContent's own parceling, which the constructor
		// undoes with TitleAndContent.CREATOR.
		dest.writeTypedList(examInfo);
		// New fields must be appended here and read at the same position in the constructor, or
		// every later read shifts onto the wrong value.
		dest.writeString(this.show_preQuestion);
	}
	
	/**
	 * Android finds this field by its exact name to rebuild instances from a Parcel and to size
	 * arrays of them, so it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<ExamOrQnsPaperBean> CREATOR = new Parcelable.Creator<ExamOrQnsPaperBean>() {

		@Override
		public ExamOrQnsPaperBean createFromParcel(Parcel source) {
			return new ExamOrQnsPaperBean(source);
		}

		@Override
		public ExamOrQnsPaperBean[] newArray(int size) {
			return new ExamOrQnsPaperBean[size];
		}

	};

	/**
	 * A Parcel stores no field names, only values in sequence, so each read here must match the
	 * matching write in writeToParcel one for one.
	 */
	private ExamOrQnsPaperBean(Parcel in) {
		ParcelCompat pc = new ParcelCompat(in);
		this.paperUid = pc.readString();
		this.paperName = pc.readString();
		this.questionNum = pc.readString();
		this.totalScore = pc.readString();
		this.beginTime = pc.readString();
		this.allowTime = pc.readString();
		this.gradeUid = pc.readString();
		this.paperDesc = pc.readString();
		this.error = pc.readString();
		this.allow_showAnswer = pc.readString();
		this.waitTime = pc.readInt();
		// readMap fills the given map, so it must exist first
		this.userAnswerMap = new HashMap<String, String>();
		in.readMap(userAnswerMap, Map.class.getClassLoader());
		// createTypedArrayList builds a new ArrayList from the typed list written earlier; a list
		// written as null comes back as null.
		this.examInfo = in.createTypedArrayList(TitleAndContent.CREATOR);
		this.show_preQuestion = in.readString();
	}
	
	
}
