package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.pdf.core.PdfViewerActivity;
import com.brinovo.smartgate.ui.activity.CourseLearningActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Learning a course in CourseLearningActivity, through the local course server and the school server. */
@RunWith(RobolectricTestRunner.class)
public class CourseLearningTest {

	private static final String LOCAL = "http://127.0.0.1:32895/L-001/";

	/** zhangsan logged in and CourseLearningActivity opened with the extras its callers send. */
	private static CourseLearningActivity learn(String lessonUid, String trainUid, String fileName, String bookmark) {
		TestApp.setUp();
		TestApp.loggedIn();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(LOCAL + "H-001-1/ch1.wav"), null), new ShadowMediaPlayer.MediaInfo(600000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseLearningActivity.class)
				.putExtra("lesson_uid", lessonUid).putExtra("train_uid", trainUid);
		if (fileName != null) {
			intent.putExtra("fileName", fileName).putExtra("bookmark", bookmark);
		}
		CourseLearningActivity activity = Robolectric.buildActivity(CourseLearningActivity.class, intent).setup().get();
		ExpandableListView tree = (ExpandableListView) activity.findViewById(R.id.elv_courseware_list);
		TestApp.waitFor(() -> tree.getExpandableListAdapter() != null);
		return activity;
	}

	/** The player once its file is set, prepared as the platform's player would report it (ShadowVideoView plays nothing). */
	private static android.widget.VideoView player(Activity activity) throws Exception {
		android.widget.VideoView video = (android.widget.VideoView) ((io.vov.vitamio.widget.VideoView) activity
				.findViewById(R.id.surface_view)).getChildAt(0);
		TestApp.waitFor(() -> shadowOf(video).getVideoURIString() != null);
		android.media.MediaPlayer mp = new android.media.MediaPlayer();
		mp.setDataSource(RuntimeEnvironment.getApplication(), Uri.parse(shadowOf(video).getVideoURIString()));
		mp.prepare();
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
		assertEquals(0, video.getCurrentPosition());
	}

	@Test
	public void aBookmarkOpensItsFileAndSeeksThere() throws Exception {
		CourseLearningActivity activity = learn("L-001", "T-001", LOCAL + "H-001-1/ch1.wav", "00:03:25");
		android.widget.VideoView video = player(activity);
		assertTrue(video.isPlaying());
		assertEquals(205000, video.getCurrentPosition());
	}

	@Test
	public void aPdfIsDownloadedThroughTheLocalServerAndOpensInThePdfViewer() {
		CourseLearningActivity activity = learn("L-001", "T-001", LOCAL + "H-001-1/ch1.pdf", null);
		TestApp.waitFor(() -> TestApp.started() != null);
		Intent pdf = TestApp.started();
		assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
		File file = new File(pdf.getStringExtra("fileName"));
		assertEquals(".L-001安全常识讲义.pdf.pdf", file.getName());
		assertEquals(588, file.length());
	}
}
