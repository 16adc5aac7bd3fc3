/*
 * Describes one chat group room and lets it pass between Android components as a Parcelable. It
 * holds display and naming strings, a room JID, an unread count, member and online counts and a
 * numeric room id. writeToParcel emits six strings followed by four ints, and the Parcel
 * constructor, used by CREATOR, reads them back in that same order, which differs from the order
 * the fields are declared. toString prints only some fields, under the label GroupChatList, so it
 * is not a full dump of the object.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

public class ChatGroupBean implements Parcelable {
	private String nickName;
	private String naturalName;
	private String subdomain;
	private String headImgUrl;
	private String groupName;
	private String roomJid;
	/**
	 * Like the other int fields, this starts at 0 when built with the no-argument constructor
	 * until a setter or the parcel sets it.
	 */
	private int unread;
	private int groupMembersSum;
	private int groupOnlineSum;
	private int roomid;
	
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public String getNaturalName() {
		return naturalName;
	}
	public void setNaturalName(String naturalName) {
		this.naturalName = naturalName;
	}
	public String getSubdomain() {
		return subdomain;
	}
	public void setSubdomain(String subdomain) {
		this.subdomain = subdomain;
	}
	public int getRoomid() {
		return roomid;
	}
	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}
	public ChatGroupBean() {
	}
	
	/**
	 * Reads headImgUrl, groupName, roomJid, naturalName, subdomain and nickName, then unread,
	 * roomid, groupMembersSum and groupOnlineSum. The strings must come before the ints because
	 * that is how writeToParcel lays them out.
	 */
	public ChatGroupBean(Parcel source) {
		ParcelCompat pc = new ParcelCompat(source);
		headImgUrl = pc.readString();
		groupName = pc.readString();
		roomJid = pc.readString();
		naturalName=pc.readString();
		subdomain=pc.readString();
		nickName=pc.readString();
		unread = pc.readInt();
		roomid = pc.readInt();
		groupMembersSum = pc.readInt();
		groupOnlineSum = pc.readInt();
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getRoomJid() {
		return roomJid;
	}

	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public int getGroupMembersSum() {
		return groupMembersSum;
	}

	public void setGroupMembersSum(int groupMembersSum) {
		this.groupMembersSum = groupMembersSum;
	}

	public int getGroupOnlineSum() {
		return groupOnlineSum;
	}

	public void setGroupOnlineSum(int groupOnlineSum) {
		this.groupOnlineSum = groupOnlineSum;
	}
	
	@Override
	public String toString() {
		// Leaves out nickName, naturalName, subdomain and roomid. For example, a group named "A"
		// with unread 3 prints "... groupName=A, ... unread=3, ..." and shows no room id.
		return "GroupChatList [headImgUrl=" + headImgUrl + ", groupName="
				+ groupName + ", roomJid=" + roomJid + ", unread=" + unread
				+ ", groupMembersSum=" + groupMembersSum + ", groupOnlineSum="
				+ groupOnlineSum + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Keeps the string block first and the int block second; a new field inserted anywhere needs
	 * the matching read at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat pc = new ParcelCompat(dest);
		pc.writeString(headImgUrl);
		pc.writeString(groupName);
		pc.writeString(roomJid);
		pc.writeString(naturalName);
		pc.writeString(subdomain);
		pc.writeString(nickName);
		pc.writeInt(unread);
		pc.writeInt(roomid);
		pc.writeInt(groupMembersSum);
		pc.writeInt(groupOnlineSum);
	}

	/**
	 * Rebuilds instances through the public Parcel constructor; the field must stay public, static
	 * and named CREATOR for the Parcelable lookup to find it.
	 */
	public static final Parcelable.Creator<ChatGroupBean> CREATOR = new Parcelable.Creator<ChatGroupBean>() {
		@Override
		public ChatGroupBean createFromParcel(Parcel source) {
			return new ChatGroupBean(source);
		}

		@Override
		public ChatGroupBean[] newArray(int size) {
			return new ChatGroupBean[size];
		}
	};
}
