/*
 * Background Android service that takes the shared XMPP connection, attaches one packet listener
 * to it, and turns incoming chat messages and presence packets into database rows,
 * notification-bar updates and local broadcasts. onCreate either attaches the listener at once to
 * an already connected connection, or starts LoginTask on a worker thread, which logs in and then
 * posts message 1 to mHandler so the listener is attached on the main thread. Packet handling is
 * serialized by serviceLock and shares the intent, previous and preference fields. onDestroy
 * closes the connection and cancels the timer.
 */
package com.brinovo.smartgate.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.brinovo.smartgate.NotifyManager;
import com.brinovo.smartgate.dao.ChatMsgBeanDaoImpl;
import com.brinovo.smartgate.entity.ChatMsgBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.ui.activity.ChatMainActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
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

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

/** 该Service用于消息监听 */
public class XmppService extends Service {

	protected static final String TAG = "XmppService";
	protected static final int TEXT = 0;
	protected static final int IMAGE = 1;
	protected static final int VOICE = 3;

	/**
	 * Opened in onCreate; holds the notification switch "openfire_state" and the unread counters,
	 * kept under "chatMessage" in total and under each room jid per room.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;
	/**
	 * Rebuilt at the start of every processPacket call while the lock is held, so it is only
	 * meaningful within a single packet's handling.
	 */
	private Intent intent;
	/**
	 * Name of the last member broadcast as online; it stops repeated online broadcasts for the
	 * same member and is cleared when that member goes offline.
	 */
	private String previous = null;

	private XMPPConnection connection;
	private String loginName;
	private String password;

	private String serverUrl;

	/**
	 * Full jid reported by the connection; its part before '@' fills loginName when the cache gave
	 * none.
	 */
	private String user_jid = null;

	private Timer mTimer = new Timer();

	/**
	 * Guards processPacket so packets touching intent, previous and the counters are handled one
	 * at a time.
	 */
	private Lock serviceLock = new ReentrantLock();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Attaches the listener only when a connected connection exists; the null filter lets
			// every packet type through.
			case 0:
				// 加监听
				try {
					connection = XmppUtil.getInstance(XmppService.this)
							.getConnection();
					if (connection != null && connection.isConnected()) {
						// get the packet listener
						connection.addPacketListener(packetListener, null);
					}

				} catch (XMPPException e) {
					e.printStackTrace();
				}

				break;
			// Posted by LoginTask after doLogin returns; it has no break and falls into default,
			// which only breaks.
			case 1:
				// 登录
				try {
					connection = XmppUtil.getInstance(XmppService.this)
							.getConnection();

					user_jid = connection.getUser();
					// For example, user_jid "alice@host/res" gives loginName "alice"; a loginName
					// already set is kept.
					loginName = (loginName == null) ? user_jid.substring(0, user_jid
							.indexOf("@")) : loginName;

					connection.addPacketListener(packetListener, null);

				} catch (XMPPException e) {
					e.printStackTrace();
				}

			default:
				break;
			}
		};
	};

	private ConnectionListener connectionListener = new ConnectionListener() {

		// After a reconnect the connection is fetched again and the same packetListener is added
		// to it.
		@Override
		public void reconnectionSuccessful() {
			// 连接重新打开时调用
			try {
				connection = XmppUtil.getInstance(XmppService.this)
						.getConnection();
				connection.addPacketListener(packetListener, null);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void reconnectionFailed(Exception e) {
			// 重新连接失败时调用
		}

		@Override
		public void reconnectingIn(int arg0) {
			// 当自动登录构架进入一个重新连接时调用
		}

		@Override
		public void connectionClosedOnError(Exception arg0) {
			// 和服务器的连接中断时调用
		}

		@Override
		public void connectionClosed() {
			// 连接关闭时调用，这里是正常关闭，上面是例外关闭
		}
	};

	/**
	 * 消息监听
	 */
	private PacketListener packetListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {

			// The lock is taken before the try, so the finally block releases it on every exit,
			// including the early return for ignored message types.
			serviceLock.lock();
			try {

				intent = new Intent();
				intent.setPackage(getPackageName());

				if (packet instanceof org.jivesoftware.smack.packet.Message) {
					// 根据类型做不同的处理

					org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;

					LogUtil.i(TAG, "收到一条信息 xml = " + msg.toXML());

					ChatMsgBean entity = new ChatMsgBean();
					// 解析xml获得实体
					entity.Message2ChatMsgBean(msg);
					// 1表示文本消息，2表示图片消息，3表示语音消息
					int message_type = entity.getMessage_type();

					// 不关注的消息类型，直接return
					if (message_type != 1 && message_type != 2
							&& message_type != 3) {
						return;
					}

					// 解析房间jid，列表页面要给通知，聊天页面要显示在房间内
					// 去掉jid中的资源部分
					String jid = msg.getFrom();
					String room_jid;

					int start = jid.lastIndexOf("/");
					if (start == -1) {
						room_jid = jid;
					} else {
						room_jid = jid.substring(0, start);
					}

					entity.setRoom_jid(room_jid);
					// 当前用户的jid，用来区分来自自己和他人的消息。直接用用户名暂时。
					entity.setCurrent_user(loginName);

					// Compares the sender parsed from the message with loginName; a null loginName
					// throws here and the outer catch swallows it.
					boolean is_my_msg = loginName
							.equals(entity.getUser_name()) ;

					// For the user's own messages only text is stored and broadcast, with no
					// notification; own image and voice messages do nothing.
					if (is_my_msg) {

						switch (message_type) {
						case 1:

							// 消息先保存到数据库
							ChatMsgBeanDaoImpl dao = new ChatMsgBeanDaoImpl(
									XmppService.this);
							// insert returns -1 on failure; that is only logged and handling
							// carries on to the broadcast.
							long row = dao.insert(entity);

							if (row == -1) {
								LogUtil.e(TAG, "聊天消息保存到数据库失败");
							}

							// 看当前是否显示聊天页面，在的话就更新界面，有消息过来
							boolean is_chat_alive = CommonUtil
									.isActivityRunning(getApplicationContext(),
											ChatMainActivity.class);
							if (is_chat_alive) {
								intent.putExtra("message_in", entity);

								if (org.jivesoftware.smack.packet.Message.Type.chat
										.equals(msg.getType())) {
									intent.setAction("message_single");
								} else if (org.jivesoftware.smack.packet.Message.Type.groupchat.equals(msg
										.getType())) {
									intent.setAction("message_multi");
								}
								sendBroadcast(intent);
							}

							break;
						case 2:
							break;
						case 3:
							break;
						}
					} else {

						// 是自己的消息，语音和图片不需要保存到数据库了
						if (!(is_my_msg && (message_type == 2 || message_type == 3))) {

							// 新的消息或者自己的文本消息
							// 消息先保存到数据库
							ChatMsgBeanDaoImpl dao = new ChatMsgBeanDaoImpl(
									XmppService.this);
							// Messages from other members are always stored first; a failed insert
							// (-1) is only logged.
							long row = dao.insert(entity);

							if (row == -1) {
								LogUtil.e(TAG, "聊天消息保存到数据库失败");
							}

						}

						// 显示在通知栏
						String nitifyText = "";
						// Text bodies are URL-decoded as UTF-8 for the notification; if decoding
						// throws, the text stays empty.
						switch (message_type) {
						case 1:
						{
							
							try {
								nitifyText = URLDecoder.decode(entity.getBody(),
										"utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
							break;
						case 2:
							nitifyText = "图片消息";
							break;
						case 3:
							nitifyText = "语音消息";
							break;
						}

						// +++++++++++++++++++++++++++++++显示在通知栏+++++++++++++++++++++++++++++++++++
						boolean isRunning = CommonUtil
								.isAPPRunning(getApplicationContext());
						// 通知开关是否打开
						boolean isNotify = pref.getBoolean("openfire_state",
								true);
						// Notifies only when the app is not running and the switch is on; the
						// switch defaults to on when never set.
						if (!isRunning && isNotify) {

							// 未读消息总数和房间未读数
							int all = pref.getInt("chatMessage", 0);
							int room = pref.getInt(room_jid, 0);
							// Both counters are raised by one: stored values all=2, room=0 become
							// 3 and 1. Without an editor nothing is written and all keeps the
							// stored value.
							if (edit != null) {
								edit.putInt("chatMessage", ++all);
								edit.putInt(room_jid, ++room);
								edit.commit();
							}

							// Holds after any increment, so it only fails when there is no editor
							// and the stored total is 0.
							if (all > 0) {
								NotifyManager manager = new NotifyManager();
								manager.nitifyDownloading(
										getApplicationContext(), all,
										nitifyText, "XmppService",
										NavigationDrawerActivity.class, 4);
							}
						}
						// +++++++++++++++++++++++++++++++显示在通知栏+++++++++++++++++++++++++++++++++++

						// ====================看当前是否显示聊天页面，在的话就更新界面，有消息过来================

						boolean is_chat_alive = CommonUtil.isActivityRunning(
								getApplicationContext(), ChatMainActivity.class);
						// The chat screen gets the message only while ChatMainActivity runs; the
						// action depends on chat or groupchat type, and any other type leaves the
						// intent without an action.
						if (is_chat_alive) {
							intent.putExtra("message_in", entity);

							if (org.jivesoftware.smack.packet.Message.Type.chat.equals(msg.getType())) {
								intent.setAction("message_single");
							} else if (org.jivesoftware.smack.packet.Message.Type.groupchat.equals(msg
									.getType())) {
								intent.setAction("message_multi");
							}
							sendBroadcast(intent);
						}
						// ====================看当前是否显示聊天页面，在的话就更新界面，有消息过来================

					}

				} else if (packet instanceof Presence) {
					// this is an status packet
					Presence pre = (Presence) packet;

					// 状态包
					LogUtil.v(TAG, "收到一条状态 xml = " + pre.toXML());

					XMPPError error = pre.getError();

					// 没有error 不是服务器的错误通知
					if (error == null) {

						String jid = pre.getFrom();
						// Unlike messages, presence splits on the first '/': the room is before it
						// and the member name after it.
						int start = jid.indexOf("/");
						if (start != -1) {
							// 获取房间jid
							String roomJid = jid.substring(0, start);
							// resouce 用户名
							String userName = jid.substring(start + 1);

							if (!TextUtils.isEmpty(roomJid)
									&& !TextUtils.isEmpty(userName)) {
								// 不是自己
								if (!userName.equals(loginName)) {
									Presence.Type type = pre.getType();

									// jid type
									Bundle bundle = new Bundle();
									// 社区jid
									bundle.putString("from_room", roomJid);
									// 成员jid
									bundle.putString("from_user", userName);

									intent.setAction("status_change");

									// When one member sends several available packets in a row,
									// the check against previous sends only the first one as a
									// broadcast with status 0.
									if (type == Presence.Type.available) {
										// 在线
										// 下面的条件保证在初始化的时候不会满屏的接受用户上线信息，前面是让自己上线，跟自己没关系
										if (!userName.equals(previous)) {

											bundle.putInt("user_status", 0);
											intent.putExtra("user_status",
													bundle);
											sendBroadcast(intent);

											LogUtil.w(TAG, roomJid + "成员更新了状态——————————在线");

										}
										// 临时保存、记住
										previous = userName;

									} else if (type == Presence.Type.unavailable) {
										// 不在线
										bundle.putInt("user_status", 1);
										intent.putExtra("user_status", bundle);
										sendBroadcast(intent);

										if (userName.equals(previous)) {
											previous = null;
										}

										LogUtil.w(TAG, roomJid + "成员更新了状态——————————离开");
									}

								}

							}
						}
					} else {
						// 服务器的异常信息，暂不处理
					}
				}
			} catch (Exception e) {
				// Any failure while handling one packet is printed and dropped, so the listener
				// keeps receiving later packets.
				e.printStackTrace();
			} finally {
				// unlock
				serviceLock.unlock();
			}

		}
	};

	@Override
	public void onCreate() {
		// 加监听
		VUser user = VCache.getCacheUser(this);
		// The cached user supplies the login name, password and server URL; loginName may still be
		// null and is then filled from the connection jid.
		loginName = user.getLoginName();
		password = user.getCustomPwd();
		serverUrl = user.getServiceUrl();

		pref = getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE);
		edit = pref.edit();

		try {
			connection = XmppUtil.getInstance(XmppService.this).getConnection();
			if (connection != null && connection.isConnected()) {
				LogUtil.w(TAG, "开启了消息监听");
				// get the packet listener
				user_jid = connection.getUser();
				loginName = (loginName == null) ? user_jid.substring(0, user_jid
						.indexOf("@")) : loginName;

				connection.addPacketListener(packetListener, null);
			} else {
				// 子线程执行登陆
				new LoginTask().start();
			}

		} catch (XMPPException e) {
			e.printStackTrace();
			// Without a connection the service stops itself instead of staying up without a
			// listener.
			stopSelf();
		}

	}

	/** 登录 */
	private class LoginTask extends Thread {
		@Override
		public void run() {

			// Logs in off the main thread with the name loginName + "#" + subdomain, escaped by
			// STextUtils; the handler message then attaches the listener on the handler's thread.
			XmppUtil.getInstance(XmppService.this).doLogin(XmppService.this,
					STextUtils.escape2OpenFire(loginName + "#" + VCache.getCacheUser(XmppService.this).getSubDomain()), password);

			mHandler.sendEmptyMessage(1);

		}
	}

	@Override
	public void onDestroy() {
		// Closes the shared connection, so the packet listener gets no more packets after the
		// service ends.
		XmppUtil.closeConnection();
		if (mTimer != null) {
			mTimer.cancel();
		}

		super.onDestroy();
	}

}
