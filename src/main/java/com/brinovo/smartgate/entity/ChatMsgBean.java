/*
 * Holds one group chat message and maps it to the chat_group table through the column annotations
 * on its fields. It also converts to and from a Smack Message whose body is a small JSON object.
 * ChatMsgBean2Message packs the set fields under one-letter keys, and Message2ChatMsgBean reads
 * those keys back into this same instance. Room, photo, nickname, current user, id and lastTime
 * are never written to or read from the JSON.
 */
package com.brinovo.smartgate.entity;

import android.text.TextUtils;

import com.brinovo.smartgate.dao.IColumn;
import com.brinovo.smartgate.dao.IID;
import com.brinovo.smartgate.dao.ITableName;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

@ITableName("chat_group")
public class ChatMsgBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is a String; the class has no setter for it, only get_id.
	 */
	@IColumn("_id")
	@IID(autoIncrement=true)
	private String _id;
	
	// 房间
	@IColumn("room_jid")
	private String room_jid;
	// 消息主体
	@IColumn("body")
	private String body;
	// 发送者名称
	@IColumn("user_name")
	private String user_name;
	// 头像
	@IColumn("user_photo")
	private String user_photo;// 发布时间
	@IColumn("create_date")
	private String create_date;
	 // 消息类型
	@IColumn("message_type")
	private int message_type;
	// 语音文件网络地址
	@IColumn("res_address")
	private String res_address;
	// 截图
	@IColumn("shot_address")
	private String shot_address;
	// 语音时长 秒
	@IColumn("voice_time")
	private int voice_time;
	// 显示名称
	@IColumn("user_nickname")
	private String user_nickname;
	// 当前用户
	@IColumn("current_user")
	private String current_user;

	
	private String lastTime;
	
	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getRoom_jid() {
		return room_jid;
	}

	public void setRoom_jid(String room_jid) {
		this.room_jid = room_jid;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public String getRes_address() {
		return res_address;
	}

	public void setRes_address(String res_address) {
		this.res_address = res_address;
	}

	public String getShot_address() {
		return shot_address;
	}

	public void setShot_address(String shot_address) {
		this.shot_address = shot_address;
	}

	public int getVoice_time() {
		return voice_time;
	}

	public void setVoice_time(int voice_time) {
		this.voice_time = voice_time;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getCurrent_user() {
		return current_user;
	}

	public void setCurrent_user(String current_user) {
		this.current_user = current_user;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String get_id() {
		return _id;
	}

	@Override
	public String toString() {
		return "ChatMsgBean [_id=" + _id + ", room_jid=" + room_jid
				+ ", body=" + body + ", user_name=" + user_name + ", user_photo="
				+ user_photo + ", create_date=" + create_date + ", message_type="
				+ message_type + ", res_address=" + res_address + ", shot_address="
				+ shot_address + ", voice_time=" + voice_time + ", user_nickname="
				+ user_nickname + ", current_user=" + current_user + "]";
	}
	
	/**
	 * Returns a new Message whose body is JSON with keys c for body, d for create_date, t for
	 * message_type, r for res_address, v for voice_time, u for user_name and s for shot_address.
	 * Null strings are left out, so a bean with only body "hi" set gives {"c":"hi"}. Returns null
	 * if building the JSON throws.
	 */
	public Message ChatMsgBean2Message(){
		try {
			Message message = new Message();
			JSONObject o = new JSONObject();
			if(body!=null){
				o.put("c", body);
			}
			if(create_date!=null){
				o.put("d", create_date);
			}
			// Only types 1, 2 and 3 are written; any other value, such as the default 0, is
			// omitted and reads back as 0.
			if(message_type==1 || message_type == 2 || message_type == 3){
				o.put("t", message_type);
			}
			if(res_address!=null){
				o.put("r", res_address);
			}
			// A zero or negative duration is omitted.
			if(voice_time>0){
				o.put("v", voice_time);
			}
			if(user_name!=null){
				o.put("u", user_name);
			}
			if(shot_address!=null){
				o.put("s", shot_address);
			}
			message.setBody(o.toString());
			return message;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Overwrites fields of this instance, not a new one, and returns this. Returns null for a null
	 * message or when the body does not parse as a JSON object; parsing happens before any setter
	 * runs, so this is left unchanged in that case.
	 */
	public ChatMsgBean Message2ChatMsgBean(Message mMessage){
		if(mMessage == null){
			return null;
		}
		String contant = mMessage.getBody();
		try {
			JSONObject o = new JSONObject(contant);
			String create_date = o.optString("d");
			// A missing date, or one of two characters or fewer, keeps the current create_date.
			if(!TextUtils.isEmpty(create_date) && create_date.length() > 2){
				setCreate_date(create_date);
			}
			// optInt gives 0 for a missing or non-numeric key, and negatives become 0, so "t":-1
			// stores 0.
			setMessage_type((o.optInt("t") > 0)?o.optInt("t"):0);
			if(!TextUtils.isEmpty(o.optString("r"))){
				setRes_address(o.optString("r"));
			}
			setVoice_time((o.optInt("v") > 0)?o.optInt("v"):0);
			// Unlike r and s, the u and c keys are always assigned: a missing key yields an empty
			// string, which replaces any earlier value.
			setUser_name(o.optString("u"));
			setBody(o.optString("c"));
			if(!TextUtils.isEmpty(o.optString("s"))){
				setShot_address(o.optString("s"));
			}
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
}
