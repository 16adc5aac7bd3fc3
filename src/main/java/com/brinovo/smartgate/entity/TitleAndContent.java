/*
 * Holds one section of an exam paper: its name, type, description and ID, the question count,
 * total and per-question scores, and the list of QuestionInfo items, with every scalar kept as a
 * String. Instances can travel as Java-serialized objects or as Android Parcels. For the Parcel
 * path, writeToParcel writes twelve strings through ParcelCompat and then the question list. The
 * private Parcel constructor reads them back in exactly that order.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;
import java.util.List;

public class TitleAndContent implements Serializable ,Parcelable{
	
	
	/**
	 * Fixed so that Java serialization stays compatible across builds; changing it makes
	 * previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2296402611988025224L;
	private String questionNum;//题目数目
	private String totalScore;//总分数
	private String questionScore;//每小题分数
	private String pagenodeName;//考卷名称
	/**
	 * Written with writeTypedList and read with createTypedArrayList. A null list therefore comes
	 * back null, and an empty list comes back empty.
	 */
	private List<QuestionInfo> questionInfo;//每小题的内容 比如 问题 来源
	private String listOrder;   //  此题的序号
	private String questionUid;//ID
	private String isMandatory;//是否必做
	private String title;//题目名称
	private String paper_node_type;//考卷类型
	private String paper_node_desc;//考卷描述
	private String paper_node_uid;//考卷ID
	/**
	 * Has no setter-side checks like the other fields; it is parcelled between title and
	 * paper_node_desc.
	 */
	private String question_type_uid;
	
	public TitleAndContent() {
		super();
	}
	public String getQuestionNum() {
		return questionNum;
	}
	public void setQuestionNum(String questionNum) {
		this.questionNum = questionNum;
	}
	public String getQuestionScore() {
		return questionScore;
	}
	public void setQuestionScore(String questionScore) {
		this.questionScore = questionScore;
	}
	public String getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getPagenodeName() {
		return pagenodeName;
	}
	public void setPagenodeName(String pagenodeName) {
		this.pagenodeName = pagenodeName;
	}
	public List<QuestionInfo> getQuestionInfo() {
		return questionInfo;
	}
	public void setQuestionInfo(List<QuestionInfo> questionInfo) {
		this.questionInfo = questionInfo;
	}
	public String getListOrder() {
		return listOrder;
	}
	public void setListOrder(String listOrder) {
		this.listOrder = listOrder;
	}
	
	public String getQuestionUid() {
		return questionUid;
	}
	public void setQuestionUid(String questionUid) {
		this.questionUid = questionUid;
	}
	public String getIsMandatory() {
		return isMandatory;
	}
	public void setIsMandatory(String isMandatory) {
		this.isMandatory = isMandatory;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getPaper_node_desc() {
		return paper_node_desc;
	}
	public void setPaper_node_desc(String paper_node_desc) {
		this.paper_node_desc = paper_node_desc;
	}
	public String getPaper_node_uid() {
		return paper_node_uid;
	}
	public void setPaper_node_uid(String paper_node_uid) {
		this.paper_node_uid = paper_node_uid;
	}
	public String getPaper_node_type() {
		return paper_node_type;
	}
	public void setPaper_node_type(String paper_node_type) {
		this.paper_node_type = paper_node_type;
	}
	
	/**
	 * Android uses this creator to rebuild instances from a Parcel, and to allocate arrays of them
	 * when unparcelling collections.
	 */
	public static final Parcelable.Creator<TitleAndContent> CREATOR=new Parcelable.Creator<TitleAndContent>() {
		 
        @Override
        public TitleAndContent createFromParcel(Parcel source) {
            return new TitleAndContent(source);
        }
 
        @Override
        public TitleAndContent[] newArray(int size) {
            return new TitleAndContent[size];
        }


    };

	/**
	 * Returns the same shared CREATOR instance, not a new one.
	 */
	public static Parcelable.Creator<TitleAndContent> getCreator() {
		return CREATOR;
	}
	public String getQuestion_type_uid() {
		return question_type_uid;
	}
	public void setQuestion_type_uid(String question_type_uid) {
		this.question_type_uid = question_type_uid;
	}
	
	@Override
	public int describeContents() {
		// Returning 0 declares no special contents, such as file descriptors, for this object.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All string fields go through the ParcelCompat wrapper around dest. The field order here
		// is the wire format and must match the constructor below.
		ParcelCompat pc = new ParcelCompat(dest);
		pc.writeString(pagenodeName);
		pc.writeString(questionNum);
		pc.writeString(totalScore);
		pc.writeString(questionScore);
		pc.writeString(listOrder);
		pc.writeString(questionUid);
		pc.writeString(isMandatory);
		pc.writeString(title);
		pc.writeString(question_type_uid);
		pc.writeString(paper_node_desc);
		pc.writeString(paper_node_uid);
		pc.writeString(paper_node_type);
		// The list is written last, directly on dest, so it must also be read last.
		dest.writeTypedList(questionInfo);
	}

	/**
	 * Reads fields in the same order as writeToParcel. Swapping or adding a field on only one side
	 * shifts every later value and corrupts the list read.
	 */
	private TitleAndContent(Parcel source) {
		ParcelCompat pc = new ParcelCompat(source);
		pagenodeName = pc.readString();
		questionNum = pc.readString();
		totalScore = pc.readString();
		questionScore = pc.readString();
		listOrder = pc.readString();
		questionUid = pc.readString();
		isMandatory = pc.readString();
		title = pc.readString();
		question_type_uid = pc.readString();
		paper_node_desc = pc.readString();
		paper_node_uid = pc.readString();
		paper_node_type = pc.readString();
		// Needs QuestionInfo.CREATOR to rebuild each element that writeTypedList wrote.
		questionInfo = source.createTypedArrayList(QuestionInfo.CREATOR);
    }

}
