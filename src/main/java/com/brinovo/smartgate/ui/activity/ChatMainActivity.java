/*
 * Runs one group-chat room: it shows history, sends text through the room's MultiUserChat and
 * appends incoming messages. onCreate clears this room's unread count, then creates the adapter
 * before registering the receiver and starting HistoryTask, because both write into it.
 * HistoryTask loads history off the main thread and posts it to mHandler. mHandler is also passed
 * to the adapter and handles download progress, image loading, voice playback and toast messages.
 * Sent text is not added locally; MessageReceiver appends only broadcasts whose room_jid matches
 * this room.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.ChatMsgAdapter;
import com.brinovo.smartgate.dao.ChatMsgBeanDaoImpl;
import com.brinovo.smartgate.entity.ChatMsgBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.GetChatHistoryHttpTask;
import com.brinovo.smartgate.utils.ChatMultiRoomUtil;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.ExpressionKeyBoard;
import com.brinovo.smartgate.view.MessageEditText;
import com.brinovo.smartgate.view.MessageLoading;
import com.brinovo.smartgate.widget.SToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 群聊页面：聊天记录，收发消息
 */
public class ChatMainActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private static final int PER_NUM = 20;
	private static final int MSG_HISTORY = 1;

	private ImageView iv_commontitle_back;
	private TextView tv_commontitle_title;
	private TextView tv_onlinesum;
	private ImageView iv_common_user;
	private ListView lv_chat;
	private ImageView iv_expression;
	private MessageEditText et_message;
	private TextView tv_send;
	private ExpressionKeyBoard ekb_expression;

	private ChatMsgAdapter adapter;
	private MessageReceiver receiver;
	private VUser user;
	private int roomid;
	private String room_jid;
	// 正在下载的文件的大小
	private Map<String, Integer> fileSizes = new HashMap<String, Integer>();
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main_activity);
		user = VCache.getCacheUser(this);
		roomid = getIntent().getIntExtra("roomid", 0);
		room_jid = getIntent().getStringExtra("room_jid");
		initView();
		// Needs room_jid, so it runs after the extras are read.
		clearUnread();
		adapter = new ChatMsgAdapter(this, null, mHandler);
		lv_chat.setAdapter(adapter);
		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("message_multi");
		filter.addAction("message_single");
		registerReceiver(receiver, filter);
		new HistoryTask().start();
	}

	@SuppressLint("NewApi")
	private void initView() {
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		View customView = LayoutInflater.from(this).inflate(R.layout.common_title_bar, null);
		iv_commontitle_back = (ImageView) customView.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		tv_commontitle_title = (TextView) customView.findViewById(R.id.tv_commontitle_leftbacktitle);
		tv_commontitle_title.setText(getIntent().getStringExtra("groupName"));
		tv_commontitle_title.setVisibility(View.VISIBLE);
		tv_onlinesum = (TextView) customView.findViewById(R.id.tv_onlinesum);
		// Shows "(0人)" when the groupOnlineSum extra is absent.
		tv_onlinesum.setText("(" + getIntent().getIntExtra("groupOnlineSum", 0) + "人)");
		tv_onlinesum.setVisibility(View.VISIBLE);
		iv_common_user = (ImageView) customView.findViewById(R.id.iv_common_user);
		iv_common_user.setVisibility(View.VISIBLE);
		getActionBar().setCustomView(customView);

		lv_chat = (ListView) findViewById(R.id.lv_chat);
		iv_expression = (ImageView) findViewById(R.id.iv_expression);
		et_message = (MessageEditText) findViewById(R.id.et_message);
		tv_send = (TextView) findViewById(R.id.tv_send);
		ekb_expression = (ExpressionKeyBoard) findViewById(R.id.ekb_expression);
		ekb_expression.setMessageEditText(et_message);

		iv_commontitle_back.setOnClickListener(this);
		iv_common_user.setOnClickListener(this);
		iv_expression.setOnClickListener(this);
		tv_send.setOnClickListener(this);
	}

	// 进入群聊，清除该群的未读数
	private void clearUnread() {
		SharedPreferences pref = getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE);
		// Subtracts this room's count from the overall chat total: a total of 10 and a room count
		// of 3 leave 7. A negative result is stored as 0, and the room key is removed so it reads
		// as 0 next time.
		int all = pref.getInt("chatMessage", 0) - pref.getInt(room_jid, 0);
		pref.edit().putInt("chatMessage", all < 0 ? 0 : all).remove(room_jid).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		case R.id.iv_common_user:
			Intent intent = new Intent(this, ChatUsersActivity.class);
			intent.putExtra("room_jid", room_jid);
			intent.putExtra("roomid", roomid);
			startActivity(intent);
			break;
		case R.id.iv_expression:
			ekb_expression.setVisibility(ekb_expression.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.tv_send:
			sendMessage();
			break;
		}
	}

	/**
	 * 发送文字（含表情）消息，显示在收到群里的回传之后
	 */
	@SuppressLint("SimpleDateFormat")
	private void sendMessage() {
		String text = et_message.getText().toString();
		// Only whitespace-only input is rejected; the untrimmed text is what gets sent.
		if (TextUtils.isEmpty(text.trim())) {
			SToast.makeText(this, "请说点什么...", Toast.LENGTH_SHORT).show();
			return;
		}
		MultiUserChat muc = ChatMultiRoomUtil.getInstance(this).getMultiUserChat(room_jid);
		// Without a chat object for this room nothing is sent, and the typed text stays in the
		// box.
		if (muc == null) {
			SToast.makeText(this, "您已离线，重新登录中...", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			ChatMsgBean bean = new ChatMsgBean();
			// The body is URL-encoded as UTF-8, e.g. "hi there" becomes "hi+there".
			bean.setBody(URLEncoder.encode(text, "utf-8"));
			bean.setCreate_date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			bean.setMessage_type(1);
			bean.setUser_name(user.getUserName());
			org.jivesoftware.smack.packet.Message message = bean.ChatMsgBean2Message();
			message.setTo(room_jid);
			message.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
			muc.sendMessage(message);
			// Cleared only after sendMessage returns, so a failed send keeps the typed text for
			// another try.
			et_message.setText("");
		} catch (Exception e) {
			e.printStackTrace();
			SToast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 聊天记录：服务器的记录，取不到时用本机保存的消息
	 */
	private class HistoryTask extends Thread {
		@Override
		public void run() {
			GetChatHistoryHttpTask.GetChatHistoryHttpResponse response = new GetChatHistoryHttpTask()
					.request(user, PER_NUM, roomid, "", user.getServiceUrl());
			List<ChatMsgBean> list;
			if (response != null && response.isOk()) {
				list = response.getUser();
				// 服务器的记录新的在前
				Collections.reverse(list);
			} else {
				// Fallback when the request fails or is rejected: messages saved on this device
				// for this room and the current login name.
				list = new ChatMsgBeanDaoImpl(ChatMainActivity.this).findByCondition(null,
						"room_jid=? and current_user=?", new String[] { room_jid, user.getLoginName() });
			}
			// The list is handed to the main thread, where the adapter and ListView can be
			// updated.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_HISTORY, list));
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HISTORY:
				adapter.addBeans((List<ChatMsgBean>) msg.obj);
				// Scrolls to the last row so the newest message is visible.
				lv_chat.setSelection(adapter.getCount() - 1);
				break;
			case 2:// 下载进度：arg1为0时arg2是文件大小，为1时arg2是已下载大小
				if (msg.arg1 == 0) {
					fileSizes.put((String) msg.obj, msg.arg2);
				} else {
					// Progress views are found by tag: the download key followed by
					// "pv_loadprogress".
					MessageLoading loading = (MessageLoading) lv_chat.findViewWithTag(msg.obj + "pv_loadprogress");
					Integer size = fileSizes.get(msg.obj);
					// A missing or zero size skips the update, which also avoids dividing by zero.
					// For example, size 2000 and arg2 500 give 25%, and the view hides once arg2
					// reaches the size.
					if (loading != null && size != null && size > 0) {
						loading.setStatus(0, msg.arg2 * 100f / size, 0);
						loading.setVisibility(msg.arg2 < size ? View.VISIBLE : View.GONE);
					}
				}
				break;
			case 3:// 开始下载图片
				View loading = lv_chat.findViewWithTag(msg.obj + "pv_loadprogress");
				if (loading != null) {
					loading.setVisibility(View.VISIBLE);
				}
				break;
			case 4:// 播放语音
				playVoice((String) msg.obj);
				break;
			case 6:
				SToast.makeText(ChatMainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void playVoice(String path) {
		try {
			// Releasing the old player first means a new clip stops the previous one and frees its
			// resources.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			// prepare runs synchronously; any failure here or in setDataSource is only printed.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收到本群的消息（XmppService的广播）
	 */
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ChatMsgBean bean = (ChatMsgBean) intent.getSerializableExtra("message_in");
			// Both actions share this receiver; messages for other rooms, or broadcasts without a
			// message_in extra, are ignored.
			if (bean != null && room_jid.equals(bean.getRoom_jid())) {
				adapter.addBean(bean);
				lv_chat.setSelection(adapter.getCount() - 1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is unregistered here so it does not outlive the
		// activity.
		unregisterReceiver(receiver);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}
}
