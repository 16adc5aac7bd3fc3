/*
 * Keeps the app's XMPP group chat state in one shared instance: the rooms joined so far, their
 * member lists and a list of room summaries for the UI. joinRooms discovers the server's
 * conference services, tries to join each hosted room and fills these three structures. It then
 * broadcasts "chatRoomList" to whichever of two activities is the top activity of a task.
 * joinIntoRooms adds a single room the same way. The getters fill the state on demand while the
 * connection is authenticated; otherwise they clear it and start a background login that ends by
 * calling joinRooms.
 */
package com.brinovo.smartgate.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinovo.smartgate.entity.ChatGroupBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.ui.activity.ChatMainActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;

/**多人聊天时使用:创建，进入群，初始化群列表等*/
public class ChatMultiRoomUtil {
	/**
	 * Both statics are replaced on every getInstance call, so all users of the shared instance
	 * work with the latest connection and context.
	 */
	private static XMPPConnection connection; 
	private static Context mContext;
	/**
	 * Summaries of rooms joined by joinRooms that had room info; sent with the broadcast and
	 * returned by getRoomInfos.
	 */
	private ArrayList<ChatGroupBean> list = null;
	/**
	 * Member affiliations keyed by room JID, filled only by joinRooms.
	 */
	private Map<String,Collection<Affiliate>> userMap = null;
	private static ChatMultiRoomUtil instance = null;
	/**
	 * Joined MultiUserChat objects keyed by room JID.
	 */
	private Map<String,MultiUserChat> mucMap = null;
	/**
	 * Shared by both join methods, which write mucMap; the getters read without taking it.
	 */
	private Lock chatRoomLock = new ReentrantLock(); 
	
	/**
	 * Refreshes the connection and context before creating the instance once. If XmppUtil throws,
	 * the error is printed and the existing instance is returned, which is null on a first call.
	 */
	public static ChatMultiRoomUtil getInstance(Context cnt){
	try {
		mContext = cnt;
		connection= XmppUtil.getInstance(cnt).getConnection();
		if(instance == null)
		instance = new ChatMultiRoomUtil();
	} catch (XMPPException e) {
		e.printStackTrace();
	}
	return instance;
	}
	
	
	 /**
	  * Clears the collections in place, so the next authenticated getRoomInfos or getUserInfo
	  * finds them empty and rejoins.
	  */
	 public void resetInfo(){
		 if(userMap!=null)
		 userMap.clear();
		 if(mucMap!=null)
		 mucMap.clear();
		 if(list!=null)
		 list.clear();
	 }
	 /**进入含有第三方的多人聊天*/
	 public void joinIntoRooms(String jid){
		  // The lock is taken before the try so that finally only releases a lock this thread
		  // holds.
		  chatRoomLock.lock(); 
		 try {
				// Created lazily so a single join also works before joinRooms has built the map.
				if(mucMap == null) mucMap = new HashMap<String,MultiUserChat>();
				MultiUserChat muc = new MultiUserChat(connection, jid);// 创建聊天室
				String nickname ;
				// Uses the cached user name as the nickname, or the full connection user when it
				// is empty.
				String loginName = VCache.getCacheUser(mContext).getUserName();
				if(TextUtils.isEmpty(loginName)) {
					nickname = connection.getUser();
				}else{
					nickname	 = loginName;
				}
				// 聊天室服务将会决定要接受的历史记录数量
				DiscussionHistory history = new DiscussionHistory();
				// Zero stanzas and zero characters ask the room to send no earlier messages on
				// join.
				history.setMaxStanzas(0);
				history.setMaxChars(0);
				// 用户加入聊天室
				muc.join(nickname,"123", history, SmackConfiguration
						.getPacketReplyTimeout());
				
				// Only mucMap gets this room; list and userMap are left unchanged.
				mucMap.put(jid, muc);
				// The drawer activity receives the current summaries as "roominfos", while the
				// chat activity gets the action alone. At most one broadcast goes out, and the
				// drawer check comes first.
				if(CommonUtil.isActivityRunning(mContext, NavigationDrawerActivity.class)){
					Intent roomInfosIntent = new Intent();
					roomInfosIntent.putParcelableArrayListExtra("roominfos", list);
					roomInfosIntent.setAction("chatRoomList");
					mContext.sendBroadcast(roomInfosIntent);
				} else{
					if(CommonUtil.isActivityRunning(mContext, ChatMainActivity.class)){
						Intent roomInfosIntent = new Intent();
						roomInfosIntent.setAction("chatRoomList");
						mContext.sendBroadcast(roomInfosIntent);
					}
				}			
			}catch (Exception e) {
				// Because put follows join, a room whose join fails here is never stored.
				e.printStackTrace();
			}finally {
				chatRoomLock.unlock(); 
			}
	 }
	 
	/**登录openfire后初始化所有群聊顺便把之前还进去过的群聊*/
	public void joinRooms(){
		chatRoomLock.lock(); 
		 try {
			// Fresh collections replace the old ones, so rooms added by joinIntoRooms disappear
			// unless the server lists them again.
			list =new ArrayList<ChatGroupBean>();
			mucMap = new HashMap<String,MultiUserChat>();
			userMap = new HashMap<String, Collection<Affiliate>>();
			Collection<String> col = getConferenceServices(connection.getServiceName(),connection);
			
			     Iterator<String> iterator = col.iterator();
			     while (iterator.hasNext()){
			    	 String aCol = iterator.next();
				        	
			                // Each conference service lists its own rooms, and the nested loops
			                // join them service by service.
			                Collection<HostedRoom> rooms = MultiUserChat.getHostedRooms(connection, aCol);
			                
			                for(HostedRoom room: rooms){
			                	// Fetched before joining. If it is null, the room is still joined
			                	// but left out of list, userMap and mucMap.
			                	final RoomInfo roomInfo = MultiUserChat.getRoomInfo(connection,room.getJid());
			                    // 聊天室服务将会决定要接受的历史记录数量
      				    		DiscussionHistory history = new DiscussionHistory();
      				    		history.setMaxStanzas(0);
      				    		history.setMaxChars(0);
      				    		
			                	MultiUserChat muc = new MultiUserChat(connection, room.getJid());// 创建聊天室
			                	String nickname ;
			                	try {
				    				// Unlike joinIntoRooms, the nickname here comes from the login
				    				// name.
				    				String loginName = VCache.getCacheUser(mContext).getLoginName();
				    				if(TextUtils.isEmpty(loginName)) {
				    					nickname = connection.getUser();
				    				}else{
				    					nickname	 = loginName;
				    				}
				    				// 用户加入聊天室
				    				muc.join(nickname,"123", history, SmackConfiguration
				    						.getPacketReplyTimeout());
			                		// Example: a room reporting 3 occupants and 10 members yields
			                		// a summary with online sum 3 and member sum 10, keyed by the
			                		// JID from RoomInfo.
			                		if(roomInfo != null){
			                			ChatGroupBean groupChatList = new ChatGroupBean();
										Collection<Affiliate> members = muc.getMembers();
										int member = members.size();
										
										groupChatList.setGroupMembersSum(member);
			  	                		groupChatList.setGroupName(room.getName());
			  	                		
			  	                		String roomJid = roomInfo.getRoom();
			  	                		userMap.put(roomJid, members);
			  	                		groupChatList.setRoomJid(roomJid);
			  	                		groupChatList.setGroupOnlineSum(roomInfo.getOccupantsCount());
			  	                		list.add(groupChatList);
			  	                		mucMap.put(roomJid, muc);
			                		}
			                	} catch (XMPPException e) {
	                        		// A failure for one room is caught here, so the remaining
	                        		// rooms are still tried.
	                        		if(e!=null&&e.getXMPPError()!=null)
				                	e.getXMPPError().getCode();
								}
			                }
				        }
			     
			     // Uses the same broadcast rule as joinIntoRooms, sent once after all services are
			     // scanned.
			     if(CommonUtil.isActivityRunning(mContext, NavigationDrawerActivity.class)){
					Intent roomInfosIntent = new Intent();
					roomInfosIntent.putParcelableArrayListExtra("roominfos", list);
					roomInfosIntent.setAction("chatRoomList");
					mContext.sendBroadcast(roomInfosIntent);
				}else{
					if(CommonUtil.isActivityRunning(mContext, ChatMainActivity.class)){
						Intent roomInfosIntent = new Intent();
						roomInfosIntent.setAction("chatRoomList");
						mContext.sendBroadcast(roomInfosIntent);
					}
				}			
		}catch (Exception e) {
			// Failures outside the per-room catch, such as discovery or getRoomInfo, end the scan.
			// The rooms gathered so far stay in the fields, and nothing is broadcast.
			e.printStackTrace();
		}finally {
			chatRoomLock.unlock(); 
		}
	}
	
	/**初始化群列表*/
	public List<ChatGroupBean> getRoomInfos(){ 
		// Joins only when the list is null or empty, so later authenticated calls return the
		// cached list. When not authenticated, it clears state and returns null.
		if(connection !=null&& connection.isAuthenticated()){
				if(list==null||list.size()==0){
					this.joinRooms();
				}
			return list;
		}else {
			resetInfo();
			return null;
		}
	}
	/**判断是否进入过这个群聊*/
	public MultiUserChat getMultiUserChat(String chatInRoomJid){
		
		// If mucMap exists, returns the stored room, or null for a JID never joined. Otherwise it
		// returns a new MultiUserChat that has not been joined.
		if(connection!=null && connection.isAuthenticated()){
			if(mucMap!=null)
			return mucMap.get(chatInRoomJid);
			else 
			{
				return new MultiUserChat(connection, chatInRoomJid);
			}
		}else{
			// On the offline path, state is cleared and a background login starts; null is
			// returned at once, so callers must ask again later.
			resetInfo();
			final VUser cacheUser = VCache.getCacheUser(mContext);
			// The login name is "loginName#subDomain" escaped by STextUtils. String.valueOf turns
			// a null login name into "null".
			final String loginName =STextUtils.escape2OpenFire(new StringBuilder(String.valueOf(cacheUser.getLoginName())).append("#").append(cacheUser.getSubDomain()).toString());
			new ChatLoginTask(loginName,cacheUser.getCustomPwd()).start();
			return null;
		}
	}
	
	/**
	 * 线程登录
	 */
	private class ChatLoginTask extends Thread{
		
		private String user_name;
		
		private String password;

		public ChatLoginTask(String user_name, String password) {
			this.user_name = user_name;
			this.password = password;
		}
        
		@Override
		public void run() {
			// Creates a new connection and logs in only when it is connected, then rejoins all
			// rooms on this thread, taking the same lock.
			try {
				XmppUtil xmppUtil = XmppUtil.getInstance(mContext);
				xmppUtil.createConnection();
				if(xmppUtil.getConnection()!=null &&xmppUtil.getConnection().isConnected()){
					xmppUtil.doLogin(mContext,user_name, password);
				} 
				joinRooms();
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		
		}
	}
	/**获取群聊列表的人员*/
	public Collection<Affiliate> getUserInfo(String chatInRoomJid){
		
		// Follows the same pattern as getRoomInfos but checks userMap. A JID that joinRooms did
		// not record yields null.
		if(connection !=null&& connection.isAuthenticated()){
			if(userMap==null||userMap.size() == 0){
				this.joinRooms();
			}
			return userMap.get(chatInRoomJid);
		}else {
			resetInfo();
			final VUser cacheUser = VCache.getCacheUser(mContext);
			final String loginName =STextUtils.escape2OpenFire(new StringBuilder(String.valueOf(cacheUser.getLoginName())).append("#").append(cacheUser.getSubDomain()).toString());
			new ChatLoginTask(loginName,cacheUser.getCustomPwd()).start();
			return null;
		}
	}
	@SuppressWarnings("unchecked")
	private static List<String> getConferenceServices(String server,XMPPConnection connection) throws Exception {
	    List<String> answer = new ArrayList<String>();
	    ServiceDiscoveryManager discoManager = ServiceDiscoveryManager
	            .getInstanceFor(connection);
	    // Creates a discovery manager when none is registered for this connection.
	    if (discoManager == null) {
	        discoManager = new ServiceDiscoveryManager(connection);
	    }
	    DiscoverItems items = discoManager.discoverItems(server);
	    for (Iterator<DiscoverItems.Item> it = items.getItems(); it.hasNext();) {
	        DiscoverItems.Item item = it.next();
	        
	        
	            if (item.getEntityID().startsWith("conference") || item.getEntityID().startsWith("private")) {
	            	answer.add(item.getEntityID());
	            }else{
	        	// Each info query is tried on its own, so one unreachable item does not stop the
	        	// scan.
	        	try {
	        	    DiscoverInfo info = discoManager.discoverInfo(item.getEntityID());
					if (info.containsFeature("http://jabber.org/protocol/muc")) {
					    answer.add(item.getEntityID());
					}
				} catch (XMPPException e) {
					// 无法查询的服务直接跳过
				}
			
	         }
	    }
	    return answer;

	}
}
