/*
 * Robolectric tests for the forum: board paging, topic lists, a topic page with its replies and
 * emoji, replying, search, a lesson's discussion, full-screen pictures and the cases that are
 * refused. Screens talk to StubServer, and several tests read back its store through school() and
 * topic() to check what was saved. Paged lists end in a footer row whose text shows the loading
 * state, so list() waits until that text is no longer the loading message, and footer() reads the
 * last adapter position. ForumPhotoTest reuses the static helpers here: text, row, list, replies,
 * topic, last, topicList and photo.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.app.SPullLoadListFragment;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.ForumDetailActivity;
import com.brinovo.smartgate.ui.activity.ForumPublishActivity;
import com.brinovo.smartgate.ui.activity.ForumSecondListActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.PhotoViewActivity;
import com.brinovo.smartgate.ui.activity.SearchResultActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Boards, topic lists, the topic page with its replies, pictures full-screen, search, the lesson discussion and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.loggedIn();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A row of the list as its adapter makes it (headers and footers are their own views). */
	static View row(ListView list, int position) {
		// Passing a null convertView makes the adapter build a new row for each call, so the
		// result shows the adapter's current data rather than a view on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static String footer(ListView list) {
		// The footer is the last adapter position. With 20 boards loaded that is position 20, out
		// of a count of 21.
		return text(row(list, list.getCount() - 1), R.id.pulldown_footer_text);
	}

	/** The list of the paged fragment in the container, once a page has loaded. */
	static ListView list(Activity activity, int container) {
		FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
		// The fragment may be added after setup returns, so the test waits for it before reading
		// its list.
		TestApp.waitFor(() -> fm.findFragmentById(container) instanceof SPullLoadListFragment);
		ListView list = ((SPullLoadListFragment<?>) fm.findFragmentById(container)).getListView();
		// The footer changes from the loading text to another state such as load-more or no-data
		// once a page has been answered.
		TestApp.waitFor(() -> !"加载中...".equals(footer(list)));
		return list;
	}

	/** The topic page's list (pull-to-refresh header, topic, replies, footer) once the topic has loaded. */
	static ListView replies(Activity detail) {
		// PullToRefreshListView wraps the real ListView, and getRefreshableView returns that inner
		// list.
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.plv_forum)).getRefreshableView();
		TestApp.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	static JSONObject school() {
		// The stub store's school numbered 10001 holds the topics and the lessonDiscuss entries
		// the tests check.
		return StubServer.store().schoolByNumber("10001");
	}

	static JSONObject topic(String topicUid) throws Exception {
		JSONArray topics = school().getJSONArray("topics");
		for (int i = 0; i < topics.length(); i++) {
			// Linear search by topic_uid. It returns null when no topic has that uid.
			if (topics.getJSONObject(i).getString("topic_uid").equals(topicUid)) {
				return topics.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject last(JSONArray array) throws Exception {
		// Throws a JSONException on an empty array, because index -1 is out of range.
		return array.getJSONObject(array.length() - 1);
	}

	/** A board's topic list as the board list opens it. */
	static ForumSecondListActivity topicList(String forumUid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumSecondListActivity.class)
				.putExtra("forumUid", forumUid).putExtra("topic", "board").putExtra("integral", 0);
		return Robolectric.buildActivity(ForumSecondListActivity.class, intent).setup().get();
	}

	private NavigationDrawerActivity forumScreen() {
		NavigationDrawerActivity main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// The loop does not stop at the first match, so every drawer entry labelled as the forum
		// is clicked.
		for (int i = 0; i < drawer.getCount(); i++) {
			if ("论坛".equals(drawer.getItemAtPosition(i))) {
				drawer.performItemClick(null, i, i);
			}
		}
		return main;
	}

	@Test
	public void boardsComeTwentyToAPageAndLoadMoreBringsTheNext() {
		ListView boards = list(forumScreen(), R.id.content_frame);
		// A page holds 20 boards, plus the footer row.
		assertEquals(20 + 1, boards.getCount());
		assertEquals("学习交流", text(row(boards, 0), R.id.tv_stage1));
		assertEquals("主题:2", text(row(boards, 0), R.id.tv_subject_count));
		assertEquals("加载更多", footer(boards));

		// Clicking the footer at position 20 loads the next page. One more board brings the count
		// to 22, and that board takes position 20.
		boards.performItemClick(row(boards, 20), 20, 20);
		TestApp.waitFor(() -> boards.getCount() == 21 + 1);
		assertEquals("二手市场", text(row(boards, 20), R.id.tv_stage1));
	}

	@Test
	public void aBoardListsItsTopicsNewestFirstWithTheFeaturedMark() {
		ListView boards = list(forumScreen(), R.id.content_frame);
		boards.performItemClick(row(boards, 0), 0, 0);
		// The board screen is started by the click, and TestApp.next returns it with its intent.
		Activity board = TestApp.next();
		assertEquals("f-1", board.getIntent().getStringExtra("forumUid"));
		assertEquals("学习交流", text(board.getWindow().getDecorView(), R.id.tv_commontitle_center_title));

		ListView topics = list(board, android.R.id.content);
		assertEquals("数据库入门书推荐", text(row(topics, 0), R.id.tv_title));
		assertEquals("王老师", text(row(topics, 0), R.id.tv_name));
		// Only the first topic carries the featured mark, which is GONE on the second row.
		assertEquals(View.VISIBLE, row(topics, 0).findViewById(R.id.iv_fine).getVisibility());
		assertEquals("新学期学习计划分享", text(row(topics, 1), R.id.tv_title));
		assertEquals(View.GONE, row(topics, 1).findViewById(R.id.iv_fine).getVisibility());
	}

	@Test
	public void aTopicShowsItsPostAndRepliesWithEmoji() throws Exception {
		ListView topics = list(topicList("f-1"), android.R.id.content);
		topics.performItemClick(row(topics, 1), 1, 1);
		Activity detail = TestApp.next();
		assertTrue(detail instanceof ForumDetailActivity);
		assertEquals("t-1", detail.getIntent().getStringExtra("topicUid"));

		ListView replies = replies(detail);
		// Row 0 is the pull-to-refresh header, so the post is row 1 and replies start at row 2.
		View post = row(replies, 1);
		assertEquals("新学期学习计划分享", text(post, R.id.tv_title));
		assertEquals("楼主:  李四", text(post, R.id.tv_name));
		// The visit count is read from the store, so the test does not depend on its exact value.
		assertEquals("查看" + topic("t-1").getInt("visit_times"), text(post, R.id.tv_visit_times));
		View reply = row(replies, 2);
		assertEquals("1楼    王老师", text(reply, R.id.tv_replay_name));
		assertEquals("2024/03/02 11:00:00", text(reply, R.id.tv_replay_time));
		Spanned content = (Spanned) ((TextView) reply.findViewById(R.id.tv_replay_content)).getText();
		// The text keeps the emoji code as typed, while a single ImageSpan draws the face over it.
		assertEquals("计划不错，坚持下去 /::)", content.toString());
		assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
	}

	private static int replyCount(View topicRow) {
		// Takes the digits before the first "/" in the time field: a text starting with "5/" gives
		// 5.
		return Integer.parseInt(text(topicRow, R.id.tv_time).split("/")[0]);
	}

	@Test
	public void aReplyWithEmojiShowsOnThePageAndTheListCountsIt() throws Exception {
		ForumSecondListActivity board = topicList("f-1");
		ListView topics = list(board, android.R.id.content);
		int before = replyCount(row(topics, 1));
		topics.performItemClick(row(topics, 1), 1, 1);
		Activity detail = TestApp.next();
		ListView replies = replies(detail);
		int rows = replies.getCount();

		EditText box = (EditText) detail.findViewById(R.id.et_sendmessage);
		box.setText("好主意");
		// Puts the cursor after the three typed characters, where the face code is inserted.
		box.setSelection(3);
		detail.findViewById(R.id.iv_addpic).performClick();
		View keyboard = detail.findViewById(R.id.expression_layout);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		ViewPager pages = (ViewPager) ((ViewGroup) keyboard).getChildAt(0);
		TestApp.waitFor(() -> pages.getChildCount() > 0);
		GridView faces = (GridView) pages.getChildAt(0);
		// The face at grid position 1 inserts its code, which gives "/::D" after the typed text.
		faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);
		assertEquals("好主意/::D", box.getText().toString());

		detail.findViewById(R.id.tv_send).performClick();
		// The new reply takes the index where the footer was before, which is rows - 1, and the
		// footer moves one place down.
		TestApp.waitFor(() -> replies.getCount() == rows + 1);
		View mine = row(replies, rows - 1);
		// The floor number is the list's reply count plus one, and the reply is stored under the
		// logged-in user's display name.
		assertEquals((before + 1) + "楼    zhangsan", text(mine, R.id.tv_replay_name));
		assertEquals("好主意/::D", text(mine, R.id.tv_replay_content));
		// A sent reply clears the input box.
		assertEquals("", box.getText().toString());
		JSONObject stored = last(topic("t-1").getJSONArray("replies"));
		assertEquals("好主意/::D", stored.getString("reply_text"));
		assertEquals("张三", stored.getString("reply_user_name"));

		detail.onBackPressed();
		// Back closes the topic page, and its result code is handed to the board, which then shows
		// the higher reply count.
		shadowOf(board).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		TestApp.waitFor(() -> replyCount(row(topics, 1)) == before + 1);
	}

	@Test
	public void searchFromTheForumScreenListsMatchesThatOpenTheirTopic() {
		NavigationDrawerActivity main = forumScreen();
		// The search bar shows only after the drawer switches to the forum, so the test waits for
		// it.
		TestApp.waitFor(() -> main.findViewById(R.id.layout_commontitle_search).getVisibility() == View.VISIBLE);
		TextView keys = (TextView) main.findViewById(R.id.tv_search_keys);
		keys.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty keyword starts no search.
		assertNull(TestApp.started());

		keys.setText("数据库");
		keys.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity results = TestApp.next();
		assertTrue(results instanceof SearchResultActivity);
		ListView found = list(results, android.R.id.content);
		// One matching topic plus the footer row.
		assertEquals(1 + 1, found.getCount());
		assertEquals("数据库入门书推荐", text(row(found, 0), R.id.tv_title));

		found.performItemClick(row(found, 0), 0, 0);
		Intent opened = TestApp.started();
		assertEquals(ForumDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("t-2", opened.getStringExtra("topicUid"));
		assertEquals("f-1", opened.getStringExtra("forumUid"));

		// Drops the intent of the opened topic so that TestApp.next returns the second results
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		keys.setText("没有这样的帖子");
		keys.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A keyword with no matches leaves the footer showing the no-data text.
		assertEquals("暂无数据", footer(list(TestApp.next(), android.R.id.content)));
	}

	@Test
	public void aLessonsDiscussionOpensOnItsTopicAndTakesReplies() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class)
				.putExtra("lessonUid", "lesson-db-1").putExtra("lessonName", "数据库基础")
				.putExtra("topicCon", "第一章有什么疑问？");
		Activity detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
		ListView replies = replies(detail);
		assertEquals("第一章有什么疑问？", text(row(replies, 1), R.id.tv_title));
		int rows = replies.getCount();

		((TextView) detail.findViewById(R.id.et_sendmessage)).setText("主键和外键有什么区别？");
		detail.findViewById(R.id.tv_send).performClick();
		TestApp.waitFor(() -> replies.getCount() == rows + 1);
		assertEquals("主键和外键有什么区别？", text(row(replies, rows - 1), R.id.tv_replay_content));
		// Lesson replies are stored in lessonDiscuss, under the lesson's uid, and not with the
		// board topics.
		JSONArray stored = school().getJSONObject("lessonDiscuss").getJSONObject("lesson-db-1").getJSONArray("replies");
		assertEquals("主键和外键有什么区别？", last(stored).getString("reply_text"));
	}

	/** A JPEG of this size written where a camera or a chat download would put it. */
	static void photo(String path, int width, int height) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		// A blank ARGB_8888 bitmap compressed as a JPEG at quality 90, so only its size is
		// meaningful.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static void assertShowsPicture(Activity viewer, int width) {
		ImageView photo = (ImageView) viewer.findViewById(R.id.photo_view);
		// The picture is loaded after the activity starts, so the test waits until a
		// BitmapDrawable is set before checking its width.
		TestApp.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		assertEquals(width, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aTopicsPictureOrALocalFileOpensFullScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class)
				.putExtra("topicUid", "t-2").putExtra("forumUid", "f-1");
		Activity detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
		ViewGroup content = (ViewGroup) row(replies(detail), 1).findViewById(R.id.ll_content);
		WebView page = (WebView) content.getChildAt(0);
		// Pulls the argument of the first showOimg('...') call out of the HTML the post's WebView
		// loaded.
		Matcher tap = Pattern.compile("showOimg\\('([^']*)'\\)").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
		assertTrue(tap.find());
		((ForumDetailActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("myInterfaceName"))
				.showOimg(tap.group(1));
		// Calling the page's registered JavaScript interface directly must start PhotoViewActivity
		// with the picture's full URL.
		Activity viewer = TestApp.next();
		assertTrue(viewer instanceof PhotoViewActivity);
		assertEquals("http://127.0.0.1/upload/forum/book.png", viewer.getIntent().getStringExtra("imgFileName"));
		// The stub server's book picture is 1 pixel wide.
		assertShowsPicture(viewer, 1);

		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat.jpg");
		photo(local.getPath(), 300, 200);
		intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
				.putExtra("imgFileName", local.getPath());
		// A local file path in the same extra also opens, and it shows the 300-pixel-wide JPEG
		// written just above.
		assertShowsPicture(Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get(), 300);
	}

	@Test
	public void anEmptyTitleIsRefusedAndAPublishTheServerRefusesKeepsTheDraft() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumPublishActivity.class)
				.putExtra("forumUid", "no-such-board");
		Activity publish = Robolectric.buildActivity(ForumPublishActivity.class, intent).setup().get();
		((TextView) publish.findViewById(R.id.tv_content)).setText("没有标题的内容");
		publish.findViewById(R.id.send).performClick();
		// Without a title the send is refused with a prompt toast.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

		((TextView) publish.findViewById(R.id.tv_title)).setText("发到不存在的版块");
		publish.findViewById(R.id.send).performClick();
		// The board uid matches no board, so the server refuses the publish. The screen stays open
		// with the typed title kept.
		TestApp.waitFor(() -> "发帖失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(publish.isFinishing());
		assertEquals("发到不存在的版块", text(publish.getWindow().getDecorView(), R.id.tv_title));
	}

	@Test
	public void anEmptyReplyIsRefusedBeforeAnyCall() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class)
				.putExtra("topicUid", "t-3").putExtra("forumUid", "f-4");
		Activity detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
		replies(detail);
		detail.findViewById(R.id.tv_send).performClick();
		// With an empty box the prompt toast appears, the stored topic still has no replies and
		// the page stays open.
		assertEquals("请说点什么...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, topic("t-3").getJSONArray("replies").length());
		assertFalse(detail.isFinishing());
	}
}
