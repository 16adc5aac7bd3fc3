/*
 * Models one question, covering both exam fields (base type code, score, text, standard answer,
 * time) and survey fields (type and question ids, mandatory flag, title, order, score range,
 * option bounds), plus a nested list of AnswerInfo entries. It is Serializable and Parcelable.
 * writeToParcel writes the scalar fields through ParcelCompat and then appends answerList as a
 * typed list. The private constructor used by CREATOR reads them in the same order, finishing with
 * the list, so any new scalar field must be added before the list on both sides.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;
import java.util.List;

/**
 * 试题
 */
public class QuestionInfo implements Serializable,Parcelable {
	private static final long serialVersionUID = 2296433611988045224L;
	/**
	 * Android uses this public static field to rebuild questions; createFromParcel runs the
	 * private constructor, which in turn rebuilds each answer through AnswerInfo.CREATOR.
	 */
	public static final Parcelable.Creator<QuestionInfo> CREATOR = new Parcelable.Creator<QuestionInfo>() {

		@Override
		public QuestionInfo createFromParcel(Parcel source) {
			return new QuestionInfo(source);
		}

		@Override
		public QuestionInfo[] newArray(int size) {
			return new QuestionInfo[size];
		}
	};
	private String questionUid;
	private String questionBaseTypeCode;
	private String paperquestionScore;
	private String questionText;
	private String standardAnswer;
	private int questionexamTime;
	/**
	 * Elements must be Parcelable for writeTypedList. A null list survives parceling as null,
	 * because writeTypedList records the null and createTypedArrayList returns null for it.
	 */
	private List<AnswerInfo> answerList;	
	/*
	 * 	问题类型标识
	 */
	private String question_type_uid;
	/*
	 * 	问题标识
	 */
	private String question_uid;
	/*
	 * 是否必填
	 */
	private String is_mandatory;
	/*
	 * 问题标题
	 */
	private String title;
	/*
	 * 排序
	 */
	private String list_order;
	private String scoreRange;
	/*
	 * 最小答案数量(比如,多选题至少要选3题)
	 */
	private int min_option_number;
	/*
	 * 最大答案数量(比如,多选题你只能选5题)
	 */
	private int max_option_number;
	
	/**
	 * Unlike the other fields, this one is parceled but left out of toString.
	 */
	private String keyQuestionFlag;

	/**
	 * Ints start at 0 and every reference at null, answerList included, so callers must check the
	 * list for null before iterating.
	 */
	public QuestionInfo() {

	}

	public String getQuestionUid() {
		return questionUid;
	}

	public void setQuestionUid(String questionUid) {
		this.questionUid = questionUid;
	}

	public String getQuestionBaseTypeCode() {
		return questionBaseTypeCode;
	}

	public void setQuestionBaseTypeCode(String questionBaseTypeCode) {
		this.questionBaseTypeCode = questionBaseTypeCode;
	}

	public String getPaperquestionScore() {
		return paperquestionScore;
	}

	public void setPaperquestionScore(String paperquestionScore) {
		this.paperquestionScore = paperquestionScore;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public String getStandardAnswer() {
		return standardAnswer;
	}

	public void setStandardAnswer(String standardAnswer) {
		this.standardAnswer = standardAnswer;
	}

	public int getQuestionexamTime() {
		return questionexamTime;
	}

	public void setQuestionexamTime(int questionexamTime) {
		this.questionexamTime = questionexamTime;
	}
	public List<AnswerInfo> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<AnswerInfo> answerList) {
		this.answerList = answerList;
	}

	public String getQuestion_type_uid() {
		return question_type_uid;
	}

	public void setQuestion_type_uid(String question_type_uid) {
		this.question_type_uid = question_type_uid;
	}

	public String getQuestion_uid() {
		return question_uid;
	}

	public void setQuestion_uid(String question_uid) {
		this.question_uid = question_uid;
	}

	

	public String getIs_mandatory() {
		return is_mandatory;
	}

	public void setIs_mandatory(String is_mandatory) {
		this.is_mandatory = is_mandatory;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getList_order() {
		return list_order;
	}

	public void setList_order(String list_order) {
		this.list_order = list_order;
	}

	public String getScoreRange() {
		return scoreRange;
	}

	public void setScoreRange(String scoreRange) {
		this.scoreRange = scoreRange;
	}

	public int getMin_option_number() {
		return min_option_number;
	}

	public void setMin_option_number(int min_option_number) {
		this.min_option_number = min_option_number;
	}

	public int getMax_option_number() {
		return max_option_number;
	}

	public void setMax_option_number(int max_option_number) {
		this.max_option_number = max_option_number;
	}
	
	
	public String getKeyQuestionFlag() {
		return keyQuestionFlag;
	}

	public void setKeyQuestionFlag(String keyQuestionFlag) {
		this.keyQuestionFlag = keyQuestionFlag;
	}

	@Override
	public String toString() {
		// answerList is printed through the list's own toString, which calls toString on each
		// AnswerInfo, or prints null when no list was set. keyQuestionFlag is omitted.
		return "QuestionInfo [questionUid=" + questionUid
				+ ", questionBaseTypeCode=" + questionBaseTypeCode
				+ ", paperquestionScore=" + paperquestionScore
				+ ", questionText=" + questionText + ", standardAnswer="
				+ standardAnswer + ", questionexamTime=" + questionexamTime
				+ ", answerList=" + answerList + ", question_type_uid="
				+ question_type_uid + ", question_uid=" + question_uid
				+ ", is_mandatory=" + is_mandatory + ", title=" + title
				+ ", list_order=" + list_order + ", scoreRange=" + scoreRange
				+ ", min_option_number=" + min_option_number
				+ ", max_option_number=" + max_option_number + "]";
	}

	@Override
	public int describeContents() {
		// Returns 0 because neither the scalar fields nor the answer list declare file descriptors
		// here.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ints sit among the strings at fixed spots: questionexamTime comes after standardAnswer,
		// and the two option bounds come after scoreRange. The constructor reads each at the same
		// spot, so moving one of them shifts every later value.
		ParcelCompat pc=new ParcelCompat(dest);
		pc.writeString(questionUid);
		pc.writeString(questionBaseTypeCode);
		pc.writeString(paperquestionScore);
		pc.writeString(questionText);
		pc.writeString(standardAnswer);
		pc.writeInt(questionexamTime);
		pc.writeString(question_type_uid);
		pc.writeString(question_uid);
		pc.writeString(is_mandatory);
		pc.writeString(title);
		pc.writeString(list_order);
		pc.writeString(scoreRange);
		pc.writeInt(min_option_number);
		pc.writeInt(max_option_number);
		pc.writeString(keyQuestionFlag);
		// read back by createTypedArrayList in the parcel constructor
		dest.writeTypedList(answerList);
		
	}

	/**
	 * Scalar fields are read through a ParcelCompat wrapping source, and the list is then read
	 * from source itself. That list read expects the parcel to be positioned just after
	 * keyQuestionFlag, matching where writeToParcel placed it.
	 */
	private QuestionInfo(Parcel source) {
		ParcelCompat pc=new ParcelCompat(source);
		questionUid = pc.readString();
		questionBaseTypeCode=pc.readString();
		paperquestionScore=pc.readString();
		questionText=pc.readString();
		standardAnswer=pc.readString();
		questionexamTime=pc.readInt();
		question_type_uid = pc.readString();
		question_uid=pc.readString();
		is_mandatory=pc.readString();
		title=pc.readString();
		list_order=pc.readString();
		scoreRange=pc.readString();
		min_option_number=pc.readInt();
		max_option_number=pc.readInt();
		keyQuestionFlag = pc.readString();
		// Produces a new ArrayList whose elements AnswerInfo.CREATOR builds, or null when the
		// written list was null. An empty written list comes back as an empty list.
		answerList = source.createTypedArrayList(AnswerInfo.CREATOR);
	}

	
	
}
