/*
 * Opens CourseLearningActivity with the extras its callers send and checks playing, bookmarks,
 * notes, comments, questions, the learning record, picture and text files, the screen switch and
 * offline use. The file played is a WAV registered with ShadowMediaPlayer as 600000 ms long.
 * player() prepares a MediaPlayer on the view's URI and passes it to the VideoView's prepared
 * listener, so the activity reacts as it would to a real preparation. The tests change school
 * 10001 in the StubServer store, so a snapshot taken before each test is written back after it.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.CoursewareBean;
import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.pdf.core.PdfViewerActivity;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.CourseLearningActivity;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Learning a course in CourseLearningActivity, through the local course server and the school server. */
@RunWith(RobolectricTestRunner.class)
public class CourseLearningTest {

	/**
	 * Base of every file URL used for course L-001 in these tests.
	 */
	private static final String LOCAL = "http://127.0.0.1:32895/L-001/";

	/**
	 * Static so that the leaving test can drive pause, stop and destroy on the activity that
	 * open() built.
	 */
	private static ActivityController<CourseLearningActivity> controller;
	private JSONObject before;

	/** What these tests add to school 10001 (notes, comments, questions, records) is taken away for the other tests. */
	@Before
	public void keepTheSchool() throws Exception {
		StubServer.start();
		// Round-trips through a string to get a deep copy; keeping the live object would capture
		// every change the test makes.
		before = new JSONObject(StubServer.store().schoolByNumber("10001").toString());
	}

	@After
	public void restoreTheSchool() throws Exception {
		JSONObject school = StubServer.store().schoolByNumber("10001");
		// Records may be missing from the snapshot, so they are removed first; every key the
		// snapshot holds is then put back with its old value.
		school.remove("lessonRecords");
		for (String key : before.keySet()) {
			school.put(key, before.get(key));
		}
	}

	/** zhangsan logged in and CourseLearningActivity opened with the extras its callers send. */
	private static CourseLearningActivity learn(String lessonUid, String trainUid, String fileName, String bookmark) {
		// Resets and logs in on each call, so calling learn() a second time in a test reopens the
		// activity after a fresh login.
		TestApp.setUp();
		TestApp.loggedIn();
		return open(lessonUid, trainUid, fileName, bookmark);
	}

	/** CourseLearningActivity opened for the user logged in. */
	private static CourseLearningActivity open(String lessonUid, String trainUid, String fileName, String bookmark) {
		// Registers the WAV's URI with a duration of 600000 ms, so any player prepared on it
		// reports ten minutes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(LOCAL + "H-001-1/ch1.wav"), null), new ShadowMediaPlayer.MediaInfo(600000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseLearningActivity.class)
				.putExtra("lesson_uid", lessonUid).putExtra("train_uid", trainUid);
		if (fileName != null) {
			// The bookmark is added only together with a file name, and it may be null.
			intent.putExtra("fileName", fileName).putExtra("bookmark", bookmark);
		}
		controller = Robolectric.buildActivity(CourseLearningActivity.class, intent).setup();
		CourseLearningActivity activity = controller.get();
		ExpandableListView tree = (ExpandableListView) activity.findViewById(R.id.elv_courseware_list);
		// The tree adapter is set once the courseware list has loaded, and tests start only after
		// that.
		TestApp.waitFor(() -> tree.getExpandableListAdapter() != null);
		return activity;
	}

	/** The player once its file is set, prepared as the platform's player would report it (ShadowVideoView plays nothing). */
	private static android.widget.VideoView player(Activity activity) throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The Vitamio view holds a platform VideoView as its first child; the shadow of that child
		// records the URI and the listeners.
		android.widget.VideoView video = (android.widget.VideoView) ((io.vov.vitamio.widget.VideoView) activity
				.findViewById(R.id.surface_view)).getChildAt(0);
		TestApp.waitFor(() -> shadowOf(video).getVideoURIString() != null);
		android.media.MediaPlayer mp = new android.media.MediaPlayer();
		// Uses the same URI as the view, so ShadowMediaPlayer finds the media info registered in
		// open().
		mp.setDataSource(RuntimeEnvironment.getApplication(), Uri.parse(shadowOf(video).getVideoURIString()));
		mp.prepare();
		// The duration is copied from the prepared player to the view before the listener runs.
		shadowOf(video).setDuration(mp.getDuration());
		shadowOf(video).getOnPreparedListener().onPrepared(mp);
		return video;
	}

	@Test
	public void aCourseOpensItsTreeFromTheLocalServerAndPlaysTheFirstFile() throws Exception {
		CourseLearningActivity activity = learn("L-001", "T-001", null, null);
		ExpandableListView tree = (ExpandableListView) activity.findViewById(R.id.elv_courseware_list);
		assertEquals(2, tree.getExpandableListAdapter().getGroupCount());
		assertEquals(2, tree.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.surface_view).getVisibility());
		android.widget.VideoView video = player(activity);
		assertTrue(video.isPlaying());
		assertEquals(LOCAL + "H-001-1/ch1.wav", shadowOf(video).getVideoURIString());
		// Without a bookmark, playback starts at 0.
		assertEquals(0, video.getCurrentPosition());
	}

	@Test
	public void aCoursewareListWithoutLineBreaksKeepsItsCoursesAndFiles() throws Exception {
		// The whole XML sits on one line, with no line breaks between tags.
		List<CoursewareBean> courses = EntityFactory.createCoursewareBeans("<Retn>0</Retn><LessonUid>L-001</LessonUid>"
				+ "<CourseList><Course><CourseHash>H-1</CourseHash><CourseName>第一章</CourseName><EntranceUrlList>"
				+ "<EntranceUrl><EntranceName>ch1.wav</EntranceName><Url>" + LOCAL + "H-1/ch1.wav</Url></EntranceUrl>"
				+ "</EntranceUrlList></Course></CourseList>");
		assertEquals(1, courses.size());
		assertEquals("H-1", courses.get(0).getCoursewareHash());
		assertEquals(LOCAL + "H-1/ch1.wav", courses.get(0).getCoursewareFiles().get(0).getUrl());
	}

	@Test
	public void aBookmarkOpensItsFileAndSeeksThere() throws Exception {
		CourseLearningActivity activity = learn("L-001", "T-001", LOCAL + "H-001-1/ch1.wav", "00:03:25");
		android.widget.VideoView video = player(activity);
		assertTrue(video.isPlaying());
		// The bookmark 00:03:25 is 3 × 60 + 25 = 205 seconds, i.e. 205000 ms.
		assertEquals(205000, video.getCurrentPosition());
	}

	@Test
	public void aPdfIsDownloadedThroughTheLocalServerAndOpensInThePdfViewer() {
		CourseLearningActivity activity = learn("L-001", "T-001", LOCAL + "H-001-1/ch1.pdf", null);
		// The PDF is fetched before the viewer is started, so the test polls for the started
		// intent.
		TestApp.waitFor(() -> TestApp.started() != null);
		Intent pdf = TestApp.started();
		assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
		File file = new File(pdf.getStringExtra("fileName"));
		assertEquals(".L-001安全常识讲义.pdf.pdf", file.getName());
		// The expected name is a leading dot, the lesson uid and the file name with .pdf appended
		// again; 588 is the expected byte size of the downloaded file.
		assertEquals(588, file.length());
	}

	/** The clicked item of the popup the screen showed last: CourseListPopupWindow under "more", or CoursePopupWindow. */
	private static View popup(int id) {
		// Each action shows a new popup, so the latest popup is the one in use.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Types into CoursePopupWindow and submits. */
	private static void submit(String text) {
		((TextView) popup(R.id.et_course_content)).setText(text);
		popup(R.id.iv_submit).performClick();
	}

	/** The notes, comments or questions list once it shows the row with this text, as that row's view. */
	private static View row(Activity activity, String text) {
		ListView list = ((com.brinovo.smartgate.view.PullBothListView) activity.findViewById(R.id.pblv_course_content)).getListView();
		// A one-element array lets the lambda hand the found view out.
		View[] found = new View[1];
		TestApp.waitFor(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				if (contains(v, text)) {
					found[0] = v;
					// Tags the view with its adapter position so that tap() can click the same
					// item later.
					v.setTag(R.id.pblv_course_content, i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static boolean contains(View v, String text) {
		if (v instanceof TextView) {
			// Matches the whole text of a TextView exactly; a substring does not count.
			return text.equals(((TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (contains(((android.view.ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void tap(Activity activity, View row) {
		ListView list = ((com.brinovo.smartgate.view.PullBothListView) activity.findViewById(R.id.pblv_course_content)).getListView();
		// Only views returned by row() carry this position tag.
		int position = (Integer) row.getTag(R.id.pblv_course_content);
		list.performItemClick(row, position, position);
	}

	private static JSONObject stored(String array, String key, String value) throws Exception {
		JSONArray all = StubServer.store().schoolByNumber("10001").getJSONArray(array);
		for (int i = 0; i < all.length(); i++) {
			// optString avoids an exception for entries that lack the key.
			if (value.equals(all.getJSONObject(i).optString(key))) {
				return all.getJSONObject(i);
			}
		}
		// Returns null when no entry matches, which the delete test waits for.
		return null;
	}

	@Test
	public void aNoteIsAddedAtThePlayingPositionListedAndDeletedAndAnEmptyOneIsRefused() throws Exception {
		CourseLearningActivity activity = learn("L-001", "T-001", null, null);
		// 65000 ms is 1 minute 5 seconds, which the note popup shows as 00:01:05.
		player(activity).seekTo(65000);
		activity.findViewById(R.id.iv_course_more).performClick();
		popup(R.id.iv_course_note).performClick();
		assertEquals("00:01:05", ((TextView) popup(R.id.tv_course_bookmark)).getText().toString());
		// An empty note is refused with a toast and nothing is stored.
		submit("");
		assertEquals("说点什么...", ShadowToast.getTextOfLatestToast());
		submit("系好安全带再登高");
		// Waits until the new note is listed before reading the store.
		row(activity, "系好安全带再登高");
		JSONObject note = stored("studyNotes", "note", "系好安全带再登高");
		assertEquals("00:01:05", note.getString("cur_study_position"));
		assertEquals("安全常识.mp4", note.getString("file_name"));
		assertEquals("H-001-1", note.getString("course_hash"));
		// Tapping the note opens its popup, and submitting there removes the note from the store.
		tap(activity, row(activity, "系好安全带再登高"));
		popup(R.id.iv_submit).performClick();
		TestApp.waitFor(() -> stored("studyNotes", "note", "系好安全带再登高") == null);
		TestApp.waitFor(() -> "笔记删除成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNotesBookmarkSeeksToItsPosition() throws Exception {
		CourseLearningActivity activity = learn("L-001", "T-001", null, null);
		android.widget.VideoView video = player(activity);
		activity.findViewById(R.id.tv_course_note).performClick();
		// The checkpoint click sets the file again, so player() is called again before the seek is
		// read.
		row(activity, "安全帽要系紧下颚带").findViewById(R.id.ll_checkpoints).performClick();
		video = player(activity);
		assertEquals(205000, video.getCurrentPosition());
	}

	@Test
	public void aCommentIsAddedWithItsRating() throws Exception {
		CourseLearningActivity activity = learn("L-001", "T-001", null, null);
		activity.findViewById(R.id.iv_course_more).performClick();
		popup(R.id.iv_course_comment).performClick();
		((android.widget.RadioGroup) popup(R.id.rg_make_comment_rate)).check(R.id.rb_make_comment_worse);
		// Choosing the rb_make_comment_worse button is expected to store lesson_level 2.
		submit("案例再多一些就好了");
		row(activity, "案例再多一些就好了");
		assertEquals(2, stored("lessonEvaluations", "lesson_evaluation_con", "案例再多一些就好了").getInt("lesson_level"));
	}

	@Test
	public void aQuestionIsAskedAndAnswered() throws Exception {
		CourseLearningActivity activity = learn("L-001", "T-001", null, null);
		// Prepares the player so that the question records the file being played; there is no
		// seek, so the stored position is 00:00:00.
		player(activity);
		activity.findViewById(R.id.iv_course_more).performClick();
		popup(R.id.iv_course_ask).performClick();
		submit("灭火器多久检查一次？");
		tap(activity, row(activity, "灭火器多久检查一次？"));
		// This is the live object in the store, so the wait below sees answers added to it.
		JSONObject question = stored("lessonQuestions", "question_content", "灭火器多久检查一次？");
		assertEquals("安全常识.mp4", question.getString("file_name"));
		assertEquals("00:00:00", question.getString("cur_study_position"));
		TestApp.waitFor(() -> ((com.brinovo.smartgate.view.PullBothListView) popup(R.id.pblv_answers)).getListView().getAdapter() != null);
		// The submit icon of the answers popup opens the popup whose text box submit() then fills.
		popup(R.id.iv_submit).performClick();
		submit("每月一次。");
		TestApp.waitFor(() -> question.getJSONArray("answers").length() == 1);
		assertEquals("每月一次。", question.getJSONArray("answers").getJSONObject(0).getString("answer_content"));
	}

	@Test
	public void leavingAfterTenSecondsSavesTheRecordAndTheNextOpeningStartsWhereItWasLeft() throws Exception {
		CourseLearningActivity activity = learn("L-001", "T-001", null, null);
		int times = CourseScreens.userLesson("L-001").getInt("attend_times");
		player(activity).seekTo(65000);
		// Waits ten seconds of real time while idling the main looper; the record checked below
		// must span at least that long.
		long tenSeconds = System.currentTimeMillis() + 10000;
		TestApp.waitFor(() -> System.currentTimeMillis() > tenSeconds);
		activity.onBackPressed();
		// Confirms the dialog shown on back press.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Runs the rest of the lifecycle that finishing would bring on a device.
		controller.pause().stop().destroy();
		TestApp.waitFor(() -> CourseScreens.userLesson("L-001").getInt("attend_times") == times + 1);
		TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> "updateCourseInfo".equals(sent.getAction())));
		android.os.Bundle progress = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(sent -> "updateCourseInfo".equals(sent.getAction())).findFirst().get().getBundleExtra("progress");
		assertEquals("L-001", progress.getString("lessonUid"));
		// The record's begin and end times differ by at least the ten seconds waited.
		assertTrue(progress.getLong("endTime") - progress.getLong("beginTime") >= 10000);
		// After a fresh login, reopening the course resumes at 65000 ms, where it was left.
		assertEquals(65000, player(learn("L-001", "T-001", null, null)).getCurrentPosition());
	}

	@Test
	public void aPictureShowsAsAnImagePageAndATextFileChosenInTheTreeInTheWebView() {
		CourseLearningActivity activity = learn("L-002", "T-002", null, null);
		android.webkit.WebView page = (android.webkit.WebView) activity.findViewById(R.id.wv_course_html);
		// The first file of L-002 is a picture, shown as HTML loaded with a base URL so that its
		// relative img path resolves.
		TestApp.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertEquals("http://127.0.0.1:32895/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<img src=\"./L-002/H-002-1/ch1.png\""));
		ExpandableListView tree = (ExpandableListView) activity.findViewById(R.id.elv_courseware_list);
		// The group must be expanded before its child has a flat list position.
		tree.expandGroup(1);
		// Packs group 1, child 0, and maps it to the flat position that performItemClick expects.
		int txt = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		tree.performItemClick(null, txt, txt);
		assertEquals("http://127.0.0.1:32895/L-002/H-002-2/ch2.txt", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals("逃生要点.txt", ((TextView) activity.findViewById(R.id.media_title)).getText().toString());
	}

	@Test
	public void aPictureArrayListsItsPictures() {
		CourseLearningActivity activity = learn("L-002", "T-002", "http://127.0.0.1:32895/L-002/H-002-1/ch1.json", null);
		ListView pictures = (ListView) activity.findViewById(R.id.lv_picture_list);
		TestApp.waitFor(() -> pictures.getAdapter() != null);
		assertEquals(2, pictures.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_course_picture_array).getVisibility());
	}

	@Test
	public void theScreenSwitchGoesFullScreenAndBack() throws Exception {
		CourseLearningActivity activity = learn("L-001", "T-001", null, null);
		player(activity);
		activity.findViewById(R.id.media_screenswitch).performClick();
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_course_bottom).getVisibility());
		activity.findViewById(R.id.media_screenswitch).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_course_bottom).getVisibility());
	}

	@Test
	public void theEndOfAFileMovesOnToTheNext() throws Exception {
		CourseLearningActivity activity = learn("L-001", "T-001", null, null);
		// 500 ms before the 600000 ms end, so playback ends soon and the next file, the PDF, opens
		// in the viewer.
		player(activity).seekTo(599500);
		TestApp.waitFor(() -> TestApp.started() != null);
		assertEquals(PdfViewerActivity.class.getName(), TestApp.started().getComponent().getClassName());
		assertEquals("安全常识讲义.pdf", ((TextView) activity.findViewById(R.id.media_title)).getText().toString());
	}

	@Test
	public void withoutNetworkTheCourseIsLearntFromItsSavedSmartArgs() throws Exception {
		TestApp.setUp();
		TestApp.loggedIn();
		StringBuilder smartArgs = new StringBuilder();
		// Encodes the server, the user, the lesson and the train as UTF-8 bytes, each written as
		// two uppercase hex digits, e.g. '|' (0x7C) becomes 7C.
		for (byte b : ("http://127.0.0.1|" + CourseScreens.ZHANGSAN + "|L-001|T-001").getBytes("UTF-8")) {
			smartArgs.append(String.format("%02X", b));
		}
		com.brinovo.smartgate.utils.VCache.setOfflineDown(RuntimeEnvironment.getApplication(), smartArgs.toString(), "L-001");
		// With no active network, the activity has to use the saved args.
		shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// open() instead of learn(), so setUp and login don't run again after the offline state is
		// set.
		CourseLearningActivity activity = open("L-001", "T-001", null, null);
		ExpandableListView tree = (ExpandableListView) activity.findViewById(R.id.elv_courseware_list);
		assertEquals(2, tree.getExpandableListAdapter().getGroupCount());
		assertEquals(LOCAL + "H-001-1/ch1.wav", shadowOf(player(activity)).getVideoURIString());
	}
}
