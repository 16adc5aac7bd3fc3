/*
 * Keeps an XMPP packet listener registered on the shared connection and turns incoming chat
 * messages and room presence into database rows, status-bar notifications and broadcasts within
 * the package. onCreate registers the listener at once when the connection from XmppUtil is
 * already up. Otherwise LoginTask logs in on a background thread and posts IMAGE to mHandler,
 * whose case fetches the connection and registers the listener. processPacket handles each packet
 * under serviceLock, so the shared intent and previous fields are touched by one packet at a time.
 */
package com.brinovo.smartgate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.NotifyManager;
import com.brinovo.smartgate.dao.ChatMsgBeanDaoImpl;
import com.brinovo.smartgate.entity.ChatMsgBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.utils.CommonUtil;
import com.brinovo.smartgate.utils.LogUtil;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.utils.XmppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

public class GroupChatReceviceActivity extends SherlockFragmentActivity{
	private XMPPConnection connection;
	private Intent intent;
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;

	protected static final String TAG = "XmppService";
	protected static final int TEXT = 0;
	protected static final int IMAGE = 1;
	protected static final int VOICE = 3;

	private VUser user;
	private String loginName;
	private String password;
	private String serverUrl;
	/**
	 * Last user seen going available; processPacket compares against it to skip a repeated
	 * available broadcast and clears it when that user goes unavailable.
	 */
	private String previous = null;
	// jid
	private String user_jid = null;

	private Timer mTimer = new Timer();

	/*
	 * 服务锁，处理并发的消息，确保消息按先后顺序进行处理
	 */
	private Lock serviceLock = new ReentrantLock();

	/**
	 * Built during construction with no Looper argument, so it posts to the thread creating the
	 * activity; both cases re-fetch the connection and add packetListener, but only TEXT checks
	 * that it is connected first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TEXT:
				try {
					connection = XmppUtil.getInstance(
							GroupChatReceviceActivity.this).getConnection();
					if (connection != null && connection.isConnected()) {
						// 监听收到的消息
						connection.addPacketListener(packetListener, null);
					}
				} catch (XMPPException e) {
					e.printStackTrace();
				}
				break;
			case IMAGE:
				try {
					connection = XmppUtil.getInstance(
							GroupChatReceviceActivity.this).getConnection();
					user_jid = connection.getUser();
					// Fallback name is the JID local part: for "alice@host/res", indexOf("@") is
					// 5, giving "alice".
					loginName = loginName == null ? (user_jid
							.substring(0, user_jid.indexOf("@"))) : loginName;
					// 监听收到的消息
					connection.addPacketListener(packetListener, null);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The cached user's name becomes loginName, which is later compared against message
		// senders and presence nicknames.
		user = VCache.getCacheUser(this);
		loginName = user.getUserName();
		password = user.getUser_pwd();
		serverUrl = user.getServiceUrl();
		// These preferences also hold the openfire_state switch and the unread counters that
		// processPacket updates.
		pref = getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE);
		edit = pref.edit();
		try {
			connection = XmppUtil.getInstance(GroupChatReceviceActivity.this)
					.getConnection();
			if (connection != null && connection.isConnected()) {
				LogUtil.w(TAG, "开启了消息监听");
				user_jid = connection.getUser();
				loginName = loginName == null ? (user_jid
						.substring(0, user_jid.indexOf("@"))) : loginName;
				// 监听收到的消息
				connection.addPacketListener(packetListener, null);
			} else {
				// 创建一个线程登录xmpp
				LoginTask login = new LoginTask();
				login.start();
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 登录线程
	 * 
	 */
	private class LoginTask extends Thread {
		public void run() {
			// IMAGE is posted before doLogin starts, so the handler's registration is not
			// sequenced after this login finishes.
			mHandler.sendEmptyMessage(IMAGE);
			// The account is built as loginName#subDomain and escaped by STextUtils; this local
			// shadows the field and affects only the login call.
			String loginName = user.getLoginName() + "#"
					+ user.getSubDomain();
			loginName = STextUtils.escape2OpenFire(loginName);
			XmppUtil.getInstance(GroupChatReceviceActivity.this).doLogin(
					GroupChatReceviceActivity.this, loginName,
					user.getCustomPwd());
		}
	}

	/**
	 * 消息监听
	 */
	private PacketListener packetListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			// Held for the whole packet and released in finally, so the early returns and any
			// caught exception still unlock it.
			serviceLock.lock();
			try {
				// A fresh intent per packet, restricted to this package, so its broadcasts go only
				// to receivers in the app.
				intent = new Intent();
				intent.setPackage(getPackageName());
				if (packet instanceof org.jivesoftware.smack.packet.Message) {
					// 处理消息message
					org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
					LogUtil.i(TAG, "收到一条信息 xml = " + msg.toXML());
					ChatMsgBean entity = new ChatMsgBean();
					entity.Message2ChatMsgBean(msg);
					String nitifyText = "";
					String room_jid = null;
					int message_type = entity.getMessage_type();
					// Only types 1 (text), 2 (image) and 3 (voice) go further; any other type
					// returns here without storing or broadcasting.
					switch (message_type) {
					case 1:// 文本消息
						break;
					case 2:// 图片消息
						break;
					case 3:// 语音消息
						break;
					default:
						return;
					}

					// 取消息来源
					String from_room = msg.getFrom();
					int index = from_room.lastIndexOf("/");
					room_jid = index == -1 ? from_room : from_room.substring(0,
							index);
					entity.setRoom_jid(room_jid);
					entity.setCurrent_user(loginName);
					// 消息是否是自己的
					boolean isMyMsg = false;
					// A message counts as the user's own when its sender name equals loginName.
					if (loginName.equals(entity.getUser_name())) {
						isMyMsg = true;
					}
					if (isMyMsg) {// 自己发的消息
						// Own messages: only text is stored and echoed to the chat screen; own
						// images and voice are neither stored nor broadcast.
						switch (message_type) {
						case 1:// 文本消息，存库，在聊天页面时发广播
							// 存库
							long autoinc;
							autoinc = new ChatMsgBeanDaoImpl(GroupChatReceviceActivity.this)
									.insert(entity);
							if (autoinc == -1) {
								// 存库失败
								LogUtil.e(TAG, "聊天消息保存到数据库失败");
							}
							// 判断是否在聊天主页面
							boolean isChatMainActivity = CommonUtil
									.isActivityRunning(getApplicationContext(),
											ChatMainActivity.class);
							if (isChatMainActivity) {// ChatMainActivity
								// Activity存在

								// 把消息放到intent中，发广播
								intent.putExtra("message_in", entity);
								// The action follows the XMPP message type; a type that is neither
								// chat nor groupchat is still broadcast, with no action set.
								if (org.jivesoftware.smack.packet.Message.Type.chat.equals(msg.getType())) {// 个人聊天
									intent.setAction("message_single");
								} else if (org.jivesoftware.smack.packet.Message.Type.groupchat
										.equals(msg.getType())) {// 群聊
									intent.setAction("message_multi");
								}
								sendBroadcast(intent);
							}
							break;
						case 2:
							break;
						case 3:
							break;
						default:
							break;
						}
					} else {// 别人发的消息
						if (isMyMsg) {
							if (message_type == 2 || message_type == 3) {
								// 自己发的语音或者图片不存库
							}
						} else {
							// 先存库
							long autoinc;
							// Messages from others are stored whatever their type.
							autoinc = new ChatMsgBeanDaoImpl(GroupChatReceviceActivity.this)
									.insert(entity);
							if (autoinc == -1) {
								// 存库失败
								LogUtil.e(TAG, "聊天消息保存到数据库失败");
							}
						}
						// 将消息显示到通知栏
						switch (message_type) {
						case 1:
							try {
								// Text bodies arrive URL-encoded and are decoded as UTF-8 for the
								// notification; if decoding throws, the text stays empty.
								nitifyText = URLDecoder.decode(
										entity.getBody(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							break;
						case 2:
							nitifyText = "图片消息";
							break;
						case 3:
							nitifyText = "语音消息";
							break;
						default:
							break;
						}

						boolean isAPPRunning = CommonUtil
								.isAPPRunning(getApplicationContext());
						boolean openfire_state = pref.getBoolean("openfire_state", true);
						// Notifications appear only while the app is not running and the
						// openfire_state preference is on, which defaults to true.
						if (!isAPPRunning && openfire_state) {
							// 将消息显示到通知栏
							int sum_all = pref.getInt("chatMessage",0) ;
							int sum_room = pref.getInt(room_jid,0) ;
							if (edit != null) {
								sum_all++;
								edit.putInt("chatMessage", sum_all);
								sum_room++;
								edit.putInt(room_jid, sum_room);
								edit.commit();
							}
							if (sum_all > 0) {
								NotifyManager manage = new NotifyManager();
								manage.nitifyDownloading(
										getApplicationContext(), sum_all,
										nitifyText, TAG,
										NavigationDrawerActivity.class,
										4);
							}
						}

						// 判断是否在聊天主页面
						boolean isChatMainActivity = CommonUtil
								.isActivityRunning(getApplicationContext(),
										ChatMainActivity.class);
						// Whether or not a notification was shown, an open ChatMainActivity also
						// receives the message by broadcast.
						if (isChatMainActivity) {// ChatMainActivity
							// Activity存在

							// 把消息放到intent中，发广播
							intent.putExtra("message_in", entity);
							if (org.jivesoftware.smack.packet.Message.Type.chat.equals(msg.getType())) {// 个人聊天
								intent.setAction("message_single");
							} else if (org.jivesoftware.smack.packet.Message.Type.groupchat.equals(msg.getType())) {// 群聊
								intent.setAction("message_multi");
							}
							sendBroadcast(intent);
						}
					}

				} else if (packet instanceof Presence) {
					// 处理状态presence
					Presence presence = (Presence) packet;
					LogUtil.v(TAG, "收到一条状态 xml = " + presence.toXML());
					XMPPError error = presence.getError();
					if (error != null) {
						// 聊天室错误
					} else {
						// 正常情况

						// 判断是否为自己房间的用户
						// 取状态来源
						String from_jid = presence.getFrom();
						int index = from_jid.indexOf("/");
						if (index != -1) {
							// 取消息来源
							String from_room = from_jid.substring(0, index);
							String from_user = from_jid.substring(index + 1);

							if (TextUtils.isEmpty(from_room)
									|| TextUtils.isEmpty(from_user)
									|| from_user.equals(loginName)) {
								// 来源无效或是自己的状态，不处理
								return;
							}

							// 获取用户状态
							Presence.Type type = presence.getType();

							// 把状态放到intent中，发广播
							Bundle extra = new Bundle();
							extra.putString("from_room", from_room);
							extra.putString("from_user", from_user);
							intent.setAction("status_change");
							// Available is broadcast as 0, unavailable as 1, other types send
							// nothing. Consecutive available from one user broadcasts once: bob,
							// bob gives one, but bob, alice, bob gives three, since previous holds
							// only the last user.
							if (type == Presence.Type.available) {
								if (!from_user.equals(previous)) {
									extra.putInt("user_status", 0);
									intent.putExtra("user_status", extra);
									// 发广播改变状态
									sendBroadcast(intent);

									LogUtil.w(TAG, from_room + "成员更新了状态——————————在线");
								}
								previous = from_user;
							} else if (type == Presence.Type.unavailable) {
								extra.putInt("user_status", 1);
								intent.putExtra("user_status", extra);
								// 发广播改变状态
								sendBroadcast(intent);
								if (from_user.equals(previous)) {
									previous = null;
								}
								LogUtil.w(TAG, from_room + "成员更新了状态——————————离开");
							}

						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				serviceLock.unlock();
			}
		}
	};

	@Override
	protected void onDestroy() {
		XmppUtil.closeConnection();
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

}
