package com.brinovo.smartgate.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.ChatMsgBeanDaoImpl;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.service.XmppService;
import com.brinovo.smartgate.ui.activity.ChatMainActivity;
import com.brinovo.smartgate.ui.activity.ChatUsersActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.PhotoViewActivity;
import com.brinovo.smartgate.ui.fragment.ChatGroupListFragment;
import com.brinovo.smartgate.utils.VCache;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Group chat with zhangsan in the app and lisi on another XMPP client, both in 软件一班 on the stand-in Prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private static final String CLASS1 = "class1@10001.im.example";

	private final Application app = RuntimeEnvironment.getApplication();
	private NavigationDrawerActivity main;
	private XMPPConnection lisi;
	private MultiUserChat lisiRoom;

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.loggedIn();
		main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (lisi != null) { // out of the room at once; Smack 3.2.1's disconnect can hang (a lost wake-up in PacketWriter)
			lisiRoom.leave();
			new Thread(lisi::disconnect).start();
		}
	}

	/** lisi, logged in on his own client, in this room. */
	private MultiUserChat lisiIn(String room) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 15222, "im.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		lisi = new XMPPConnection(config);
		lisi.connect();
		lisi.login("lisi#10001", "sg10001");
		lisiRoom = new MultiUserChat(lisi, room + "@10001.im.example");
		DiscussionHistory none = new DiscussionHistory();
		none.setMaxStanzas(0);
		lisiRoom.join("lisi", "123", none, 5000);
		return lisiRoom;
	}

	/** What the system reports as the top activity, which CommonUtil asks ActivityManager for. */
	private void onTop(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private void onTop(Class<? extends Activity> activity) {
		onTop(new ComponentName(app, activity));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The main screen's group chat entry, once its rooms have loaded (the app has logged in to the chat server). */
	private ListView rooms() {
		onTop(NavigationDrawerActivity.class);
		TestApp.choose(main, "群互动");
		TestApp.waitFor(() -> main.findViewById(R.id.lv_group) != null
				&& ((ListView) main.findViewById(R.id.lv_group)).getCount() == 2);
		return (ListView) main.findViewById(R.id.lv_group);
	}

	/** 软件一班 opened from the room list, with its history loaded; XmppService listens, as the main screen started it. */
	private Activity class1() {
		ListView rooms = rooms();
		Intent started;
		do { // after VNotifyService, which the login started
			started = shadowOf(app).getNextStartedService();
		} while (!XmppService.class.getName().equals(started.getComponent().getClassName()));
		Robolectric.buildService(XmppService.class, started).create();
		rooms.performItemClick(row(rooms, 0), 0, 0);
		Activity chat = TestApp.next();
		onTop(ChatMainActivity.class);
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		TestApp.waitFor(() -> messages.getCount() >= 2);
		return chat;
	}

	@Test
	public void roomListShowsWhoIsOnlineAndSearchFiltersIt() throws Exception {
		lisiIn("class1");
		ListView rooms = rooms();
		TestApp.waitFor(() -> "1/2".equals(text(row(rooms, 0), R.id.tv_group_sum)));
		assertEquals("软件一班", text(row(rooms, 0), R.id.tv_group_name));
		assertEquals("教研组", text(row(rooms, 1), R.id.tv_group_name));
		assertEquals("0/1", text(row(rooms, 1), R.id.tv_group_sum));

		((TextView) main.findViewById(R.id.et_search)).setText("软件");
		main.findViewById(R.id.btn_search).performClick();
		assertEquals(1, rooms.getCount());
		assertEquals("软件一班", text(row(rooms, 0), R.id.tv_group_name));

		TextView keys = (TextView) main.findViewById(R.id.tv_search_keys);
		keys.setText("教研");
		keys.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestApp.waitFor(() -> "教研组".equals(text(row(rooms, 0), R.id.tv_group_name)));
		assertEquals(1, rooms.getCount());
	}

	@Test
	public void aChatServerThatCannotBeReachedStopsTheSpinner() {
		VUser user = VCache.getCacheUser(app);
		user.setServerPort(1);
		VCache.setCacheUser(app, user);
		onTop(NavigationDrawerActivity.class);
		TestApp.choose(main, "群互动");
		TestApp.waitFor(() -> "您未加入任何群组".equals(ShadowToast.getTextOfLatestToast()));
		View rooms = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		assertEquals(View.GONE, rooms.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void aRoomOpensWithItsHistoryAndATextCanBeCopied() throws Exception {
		lisiIn("class1").sendMessage(new JSONObject().put("c", URLEncoder.encode("带课本+笔记，完成度100%", "utf-8"))
				.put("d", "2024-05-02 09:00:00").put("t", 1).put("u", "李四").toString());
		Activity chat = class1();
		Intent intent = chat.getIntent();
		assertEquals(1, intent.getIntExtra("roomid", 0));
		assertEquals(CLASS1, intent.getStringExtra("room_jid"));
		assertEquals("软件一班", text(chat.getWindow().getDecorView().getRootView(), R.id.tv_commontitle_leftbacktitle));

		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		View first = row(messages, 0);
		assertEquals("李四", text(first, R.id.tv_username_left));
		assertEquals("大家好", text(first, R.id.mtv_txtcontent_left));
		assertEquals(View.VISIBLE, row(messages, 1).findViewById(R.id.iv_imgcontent_left).getVisibility());
		assertEquals("带课本+笔记，完成度100%", text(row(messages, messages.getCount() - 1), R.id.mtv_txtcontent_left));

		first.findViewById(R.id.fl_content_left).performLongClick();
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals("大家好", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	/** The next message with a body that the room gives this client (joining gives the subject first). */
	private static JSONObject next(MultiUserChat room) throws Exception {
		for (Message message; (message = room.nextMessage(5000)) != null;) {
			if (message.getBody() != null) {
				return new JSONObject(message.getBody());
			}
		}
		throw new AssertionError("no message");
	}

	@Test
	public void aTextWithAnEmojiReachesTheOtherMemberAndShowsAsMine() throws Exception {
		MultiUserChat lisiRoom = lisiIn("class1");
		Activity chat = class1();
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		int before = messages.getCount();

		EditText box = (EditText) chat.findViewById(R.id.et_message);
		box.setText("你好");
		box.setSelection(2);
		chat.findViewById(R.id.iv_expression).performClick();
		ViewPager pages = (ViewPager) ((ViewGroup) chat.findViewById(R.id.ekb_expression)).getChildAt(0);
		TestApp.waitFor(() -> pages.getChildCount() > 0);
		GridView faces = (GridView) pages.getChildAt(0);
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		chat.findViewById(R.id.tv_send).performClick();

		JSONObject got = next(lisiRoom);
		assertEquals("你好/::)", URLDecoder.decode(got.getString("c"), "utf-8"));
		assertEquals("张三", got.getString("u"));
		assertEquals(1, got.getInt("t"));
		TestApp.waitFor(() -> messages.getCount() == before + 1);
		Spanned mine = (Spanned) ((TextView) row(messages, before).findViewById(R.id.mtv_txtcontent_right)).getText();
		assertEquals("你好/::)", mine.toString());
		assertEquals(1, mine.getSpans(0, mine.length(), ImageSpan.class).length);
		assertEquals("", box.getText().toString());
	}

	@Test
	public void aMessageWhileTheAppIsInTheBackgroundIsKeptAndNotifiedAndTheNotificationOpensTheChat() throws Exception {
		MultiUserChat lisiRoom = lisiIn("class1");
		class1();
		onTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		JSONObject body = new JSONObject().put("c", URLEncoder.encode("下午三点开会", "utf-8"))
				.put("d", "2024-05-02 10:00:00").put("t", 1).put("u", "李四");
		lisiRoom.sendMessage(body.toString());

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestApp.waitFor(() -> shadowOf(manager).getNotification(2) != null);
		Notification notification = shadowOf(manager).getNotification(2);
		assertEquals("1新消息", notification.tickerText.toString());
		assertEquals("下午三点开会", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, new ChatMsgBeanDaoImpl(app).findByCondition(null, "room_jid=? and body=?",
				new String[] { CLASS1, body.getString("c") }).size());

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		NavigationDrawerActivity opened = Robolectric.buildActivity(NavigationDrawerActivity.class, open).setup().get();
		assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ChatGroupListFragment);
		assertEquals("群互动", text(opened.getWindow().getDecorView().getRootView(), R.id.tv_commontitle_center_title));
	}

	@Test
	public void aPictureIsDownloadedAndShownFullScreen() {
		Activity chat = class1();
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		row(messages, 1).findViewById(R.id.fl_content_left).performClick();
		TestApp.waitFor(() -> TestApp.started() != null);
		Intent viewer = TestApp.started();
		assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getStringExtra("imgFileName").endsWith("/chat/1/res/class1.jpg"));
		assertTrue(new File(viewer.getStringExtra("imgFileName")).isFile());
	}

	@Test
	public void membersShowTheirOwnNamesFollowWhoLeavesAndComesBackAndCanBeSearched() throws Exception {
		MultiUserChat lisiRoom = lisiIn("class1");
		Activity chat = class1();
		chat.findViewById(R.id.iv_common_user).performClick();
		Activity users = TestApp.next();
		assertTrue(users instanceof ChatUsersActivity);
		ListView list = (ListView) users.findViewById(R.id.lv_user);
		TestApp.waitFor(() -> list.getAdapter() != null);
		View root = users.getWindow().getDecorView().getRootView();
		assertEquals("(2人)", text(root, R.id.tv_onlinesum));
		assertEquals("李四", text(row(list, 0), R.id.tv_user_name)); // lisi#10001 sorts first
		assertEquals("张三", text(row(list, 1), R.id.tv_user_name));

		lisiRoom.leave();
		TestApp.waitFor(() -> "(1人)".equals(text(root, R.id.tv_onlinesum)));
		assertEquals("lisi下线了", ShadowToast.getTextOfLatestToast());
		assertEquals("李四", text(row(list, 1), R.id.tv_user_name));
		assertEquals("离线", text(row(list, 1), R.id.tv_user_status));
		DiscussionHistory none = new DiscussionHistory();
		none.setMaxStanzas(0);
		lisiRoom.join("lisi", "123", none, 5000);
		TestApp.waitFor(() -> "(2人)".equals(text(root, R.id.tv_onlinesum)));
		assertEquals("在线", text(row(list, 1), R.id.tv_user_status));

		root.findViewById(R.id.iv_commontitle_right).performClick();
		((TextView) root.findViewById(R.id.tv_search_keys)).setText("李");
		assertEquals(1, list.getCount());
		assertEquals("李四", text(row(list, 0), R.id.tv_user_name));
	}
}
