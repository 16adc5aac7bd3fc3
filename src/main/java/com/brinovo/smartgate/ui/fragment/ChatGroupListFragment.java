package com.brinovo.smartgate.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.ChatGroupListAdapter;
import com.brinovo.smartgate.entity.ChatGroupBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragment;
import com.brinovo.smartgate.network.httptask.ChatGroupListHttpTask;
import com.brinovo.smartgate.ui.activity.ChatMainActivity;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.utils.XmppUtil;
import com.brinovo.smartgate.widget.CustomProgressDialog;
import com.brinovo.smartgate.widget.SToast;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class ChatGroupListFragment extends BaseWorkerFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final int MSG_START_LOAD = 7;
	private static final int MSG_LOAD_DATA = 8;

	private EditText et_search;// search
	private Button btn_search;// search
	private ProgressBar progress;// load
	private ListView lv_group;// group list
	private List<ChatGroupBean> list;// list data	
	private ChatGroupListAdapter adapter;
	private SharedPreferences pref;
	private CustomProgressDialog progressDialog;
	private FilterReceiver receiver;
	private VUser user;
	private int roomId;
	private String jid;
	private String serviceName;
	private List<ChatGroupBean> searchList;
	private List<ChatGroupBean> roomInfos;
	

	public static ChatGroupListFragment getInstance() {
		ChatGroupListFragment chatListFragment = new ChatGroupListFragment();
		return chatListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = getActivity().getSharedPreferences("volvo_prefence",
				Context.MODE_PRIVATE);
		receiver = new FilterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("chatRoomList");
		filter.addAction("group_search");
		getActivity().registerReceiver(receiver, filter);
		searchList = new ArrayList<ChatGroupBean>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_group_fragment, container,
				false);
		et_search = (EditText) view.findViewById(R.id.et_search);
		btn_search = (Button) view.findViewById(R.id.btn_search);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		btn_search = (Button) view.findViewById(R.id.btn_search);
		
		btn_search.setOnClickListener(this);
		lv_group.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	public void onStart() {
		sendEmptyBackgroundMessageDelayed(MSG_LOAD_DATA, 600L);
		super.onStart();
	}

	private void initData() {
		adapter = new ChatGroupListAdapter(list, getActivity());
		lv_group.setAdapter(adapter);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		sendEmptyUiMessage(MSG_START_LOAD);
		switch (msg.what) {
		case MSG_LOAD_DATA:
			user = VCache.getCacheUser(getActivity());
			XmppUtil xmppUtil = XmppUtil.getInstance(getActivity());
			try {
				xmppUtil.createConnection();
				if (xmppUtil.getConnection() != null && xmppUtil.getConnection().isConnected()) {
					// 登录
					String loginName = new StringBuilder()
					.append(user.getLoginName()).append("#")
					.append(user.getSubDomain()).toString();		
					loginName = STextUtils.escape2OpenFire(loginName);		

					boolean doLogin = xmppUtil.doLogin(getActivity(),
							loginName,
							user.getCustomPwd());

					if (doLogin) {

						try {
							XMPPConnection connection = xmppUtil.getConnection();
							if (connection != null) {
								String serviceName = xmppUtil.getConnection().getServiceName();
								Message msgServiceName = Message.obtain();
								msgServiceName.what = 6;
								msgServiceName.obj = serviceName;
								sendUiMessage(msgServiceName);
							}
						} catch (XMPPException e1) {
							Message msgError = Message.obtain();
							msgError.what = 5;
							msgError.obj = e1.toString();
							sendUiMessage(msgError);
							e1.printStackTrace();
						}

						try {
							ChatGroupListHttpTask task = new ChatGroupListHttpTask();
							ChatGroupListHttpTask.ChatGroupListHttpResponse response = task.request(user.getUid(),user.getServiceUrl());
							if (response != null && response.isOk()) {
								list = response.getUser();
							} else {
								list = null;
							}
							Message msgList = Message.obtain();
							msgList.what = 2;
							msgList.obj = list;
							sendUiMessage(msgList);
						} catch (Exception e) {
							Message msgErrorHttp = Message.obtain();
							msgErrorHttp.what = 4;
							msgErrorHttp.obj = e.toString();
							sendUiMessage(msgErrorHttp);
							e.printStackTrace();
						}
					} else {
						sendEmptyUiMessage(5);
					}

				}
			} catch (XMPPException e) {
				Message msgXMPPException = Message.obtain();
				msgXMPPException.what = 5;
				msgXMPPException.obj = e.toString();
				sendUiMessage(msgXMPPException);
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_START_LOAD:
			progress.setVisibility(View.VISIBLE);
			break;
		case 2:// 群组列表
			progress.setVisibility(View.GONE);
			list = (List<ChatGroupBean>) msg.obj;
			if (list != null) {
				for (ChatGroupBean groupChatList : list) {
					groupChatList.setRoomJid(groupChatList.getGroupName() + "@" + groupChatList.getSubdomain() + "." + user.getDoMain());
					int unread = pref.getInt(groupChatList.getRoomJid(), 0);
					groupChatList.setUnread(unread);
				}
				setOnlineSum();
				adapter.setData(list);
			} else {
				if (getActivity() != null) {
					SToast.makeText(getActivity(), "获取群组列表为空", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case 1:// chat list
			List<ChatGroupBean> chatLists = (List<ChatGroupBean>) msg.obj;
			if (chatLists != null) {
				roomInfos = chatLists;
				setOnlineSum();
				adapter.setData(list);
			}
			break;
		case 0:// search
			CharSequence charSequence = (CharSequence) msg.obj;
			if (!TextUtils.isEmpty(charSequence)) {
				searchList.clear();
				if (list != null && list.size() > 0) {
					for (ChatGroupBean groupChatList : list) {
						if (groupChatList.getNaturalName().contains(charSequence)) {
							searchList.add(groupChatList);
						}
					}
				}
				adapter.setData(searchList);
			} else {
				adapter.setData(list);
			}
			break;
		case 4:// 异常
			progress.setVisibility(View.GONE);
			String error = (String) msg.obj;
			if (!TextUtils.isEmpty(error)) {
				if (getActivity() != null) {
					SToast.makeText(getActivity(), "获取群组列表异常",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 5:// xmpp异常
			progress.setVisibility(View.GONE);
			String errorXmpp = (String) msg.obj;
			if (!TextUtils.isEmpty(errorXmpp)) {
				if (getActivity() != null) {
					SToast.makeText(getActivity(), "您未加入任何群组",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 6:// xmpp servicename
			serviceName = (String) msg.obj;
			break;
		}
	}

	// openfire的群组没有服务器列表的群id、显示名，只取其在线人数
	private void setOnlineSum() {
		for (int i = 0; list != null && roomInfos != null && i < list.size(); i++) {
			for (ChatGroupBean roomInfo : roomInfos) {
				if (roomInfo.getRoomJid().equals(list.get(i).getRoomJid())) {
					list.get(i).setGroupOnlineSum(roomInfo.getGroupOnlineSum());
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		ChatGroupBean groupChatList = (ChatGroupBean) adapterView
				.getItemAtPosition(position);
		String subdomain = groupChatList.getSubdomain();
		String groupName = groupChatList.getGroupName();
		jid = new StringBuilder().append(groupName).append("@")
				.append(subdomain).append(".").append(user.getDoMain()).toString();
		
		roomId = groupChatList.getRoomid();
		Intent intent = new Intent(getActivity(), ChatMainActivity.class);
		intent.putExtra("roomid", roomId);
		intent.putExtra("room_jid", jid);
		intent.putExtra("groupName", groupChatList.getNaturalName());
		intent.putExtra("groupOnlineSum", groupChatList.getGroupOnlineSum());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			String condition = et_search.getText().toString();
			if (TextUtils.isEmpty(condition)) {
				SToast.makeText(getActivity(), "请输入群名", Toast.LENGTH_SHORT)
						.show();
			} else {
				adapter.search(condition);
			}
			break;
		}
	}
	
	
	private class FilterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("group_search".equals(intent.getAction())) {
				CharSequence charSequence = intent.getCharSequenceExtra("condition");
				Message message = Message.obtain();
				message.obj = charSequence;
				message.what = 0;
				sendUiMessage(message);
			} else if ("chatRoomList".equals(intent.getAction())) {
				List<ChatGroupBean> chatLists = intent.getParcelableArrayListExtra("roominfos");
				if (chatLists != null) {
					for (ChatGroupBean groupChatList : chatLists) {
						int unread = pref.getInt(groupChatList.getRoomJid(), 0);
						groupChatList.setUnread(unread);
					}
					Message message = Message.obtain();
					message.obj = chatLists;
					message.what = 1;
					sendUiMessage(message);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		receiver = null;
		super.onDestroy();
	}
}
