/*
 * Holds one XMPP connection in a static field for the whole app. createConnection builds it from
 * the cached user's server address and domain, and doLogin connects, authenticates and joins group
 * chats. closeConnection clears the field and disconnects on a new thread, so the next connect
 * starts fresh.
 */
package com.brinovo.smartgate.utils;

import android.content.Context;

import com.brinovo.smartgate.entity.VUser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQNotifPacket;
import org.jivesoftware.smack.provider.ProviderManager;

/**openfire连接：登录时服务器给出的ServerIp、ServerPort、Domain，全应用共用一个连接*/
public class XmppUtil {
	private static XmppUtil instance = null;
	private static XMPPConnection connection = null;
	private Context mContext;

	/**
	 * Registers the notification IQ provider once, when the singleton is first built.
	 */
	private XmppUtil(Context context) {
		mContext = context.getApplicationContext();
		// 推送通知
		ProviderManager.getInstance().addIQProvider("notification",
				"cscpn:iq:notification", new IQNotifPacket.Provider());
	}

	public static synchronized XmppUtil getInstance(Context context) {
		if (instance == null) {
			instance = new XmppUtil(context);
		}
		// Each call replaces the stored context with the application context of the latest caller.
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	/**当前的连接，没有连接时为null*/
	public XMPPConnection getConnection() throws XMPPException {
		return connection;
	}

	/**连接服务器，已连接时沿用*/
	public synchronized void createConnection() throws XMPPException {
		// A live connection is reused; a dropped or absent one is replaced by a new one.
		if (connection != null && connection.isConnected()) {
			return;
		}
		VUser user = VCache.getCacheUser(mContext);
		ConnectionConfiguration config = new ConnectionConfiguration(
				user.getServerIp(), user.getServerPort(), user.getDoMain());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(true);
		connection = new XMPPConnection(config);
		connection.connect();
	}

	/**登录openfire（未连接时先连接），然后进入群聊*/
	public synchronized boolean doLogin(Context context, String user, String pwd) {
		try {
			createConnection();
			if (!connection.isAuthenticated()) {
				connection.login(user, pwd);
			}
			// Rooms are joined on every successful call, even when the connection was already
			// logged in. Any exception returns false.
			ChatMultiRoomUtil.getInstance(context).joinRooms();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isLogin() {
		return connection != null && connection.isAuthenticated();
	}

	/**断开连接：在子线程断开，调用者多在界面线程*/
	public static void closeConnection() {
		if (connection != null) {
			final XMPPConnection closing = connection;
			// The field is cleared before the background disconnect, so isLogin reports false at
			// once.
			connection = null;
			new Thread() {
				@Override
				public void run() {
					closing.disconnect();
				}
			}.start();
		}
	}
}
