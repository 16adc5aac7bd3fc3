package com.brinovo.smartgate.ui;

import static com.brinovo.smartgate.ui.ForumTest.last;
import static com.brinovo.smartgate.ui.ForumTest.list;
import static com.brinovo.smartgate.ui.ForumTest.photo;
import static com.brinovo.smartgate.ui.ForumTest.replies;
import static com.brinovo.smartgate.ui.ForumTest.row;
import static com.brinovo.smartgate.ui.ForumTest.text;
import static com.brinovo.smartgate.ui.ForumTest.topic;
import static com.brinovo.smartgate.ui.ForumTest.topicList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.cropimage.CropImage;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.ForumDetailActivity;
import com.brinovo.smartgate.ui.activity.ForumPublishActivity;
import com.brinovo.smartgate.ui.activity.ForumSecondListActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Photos taken or picked from the album, cropped, previewed and published. Native graphics: the previews
 * decode a file uri through ImageDecoder, which the legacy graphics shadows leave undone on SDK 35.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumPhotoTest {

	/** The phone's media provider, as far as starting the camera asks it: a scanned file keeps its file:// uri. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Ignores the method name, so every call gets the same answer: EXTRA_STREAM holding the
		 * file uri of the path given as arg.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		// @formatter:off
		@Override public boolean onCreate() { return true; }
		/**
		 * The remaining ContentProvider methods are abstract and must be implemented. Here they
		 * are no-ops returning null or 0, since the tests only need call.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		// @formatter:on
	}

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.loggedIn();
		// Registered after TestApp.setUp so that each test's fresh application has the provider
		// under the media authority.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** The file of the photo that the activity previews in the image view. */
	private static Bitmap preview(Activity activity, int id) {
		ImageView preview = (ImageView) activity.findViewById(id);
		assertEquals(View.VISIBLE, preview.getVisibility());
		// The image view's tag holds the previewed file's path. Decoding that file checks the size
		// of the saved photo, not of the drawable.
		return BitmapFactory.decodeFile((String) preview.getTag());
	}

	/** The album's answer to the ACTION_PICK the activity started: a JPEG of this size. */
	private static void pickFromAlbum(Activity activity, int width, int height) throws Exception {
		Intent album = TestApp.started();
		// Fails unless the last started intent is the album pick.
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Drops the pick intent from the shadow application's started queue, so that the crop
		// screen started later is the one found next.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		photo(picked.getPath(), width, height);
		// RESULT_OK with the picked file's uri as data, delivered for the same intent the activity
		// started.
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void aTopicWithATakenAndCroppedPhotoHeadsItsBoard() throws Exception {
		ForumSecondListActivity board = topicList("f-2");
		ListView topics = list(board, android.R.id.content);
		board.findViewById(R.id.iv_commontitle_publish).performClick();
		Activity publish = TestApp.next();
		assertTrue(publish instanceof ForumPublishActivity);

		publish.findViewById(R.id.take_photos).performClick();
		// The camera intent may be started only after the click returns, so the test waits for it.
		TestApp.waitFor(() -> TestApp.started() != null);
		Intent camera = TestApp.started();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 800, 600);
		// The data is null, so the publish screen has to find the photo through the output file it
		// chose itself.
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);

		Activity crop = TestApp.next();
		assertTrue(crop instanceof CropImage);
		crop.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// Saving the crop sets RESULT_OK. That result goes back to the publish screen for the
		// crop's own intent, after which the photo slot must be visible.
		shadowOf(publish).receiveResult(crop.getIntent(), Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, publish.findViewById(R.id.photo).getVisibility());

		type(publish, R.id.tv_title, "教室的新投影仪");
		type(publish, R.id.tv_content, "画面清楚多了");
		publish.findViewById(R.id.send).performClick();
		// Sending is asynchronous, and the publish screen finishes only after the server accepted
		// the topic.
		TestApp.waitFor(publish::isFinishing);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());

		// The board receives the publish screen's result code, and the wait below expects the
		// board to reload its list.
		shadowOf(board).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(), null);
		// Newest first: the new topic must appear in row 0, and count above 1 means more than the
		// footer is loaded.
		TestApp.waitFor(() -> topics.getCount() > 1 && "教室的新投影仪".equals(text(row(topics, 0), R.id.tv_title)));
		topics.performItemClick(row(topics, 0), 0, 0);
		// Row 0 of the topic page is the pull-to-refresh header, so row 1 holds the post.
		ViewGroup content = (ViewGroup) row(replies(TestApp.next()), 1).findViewById(R.id.ll_content);
		String html = shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("画面清楚多了"));
		Matcher src = Pattern.compile("src=\"([^\"]*)\"").matcher(html);
		assertTrue(src.find());
		// The first img src in the post's HTML is fetched through ImageIO. 800x600 cropped square
		// and scaled gives 640x640.
		BufferedImage served = ImageIO.read(new URL(src.group(1)));
		assertEquals(640, served.getWidth());
		assertEquals(640, served.getHeight());
	}

	@Test
	public void aPhotoPickedFromTheAlbumIsCroppedSquareIntoThePreview() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumPublishActivity.class)
				.putExtra("forumUid", "f-2");
		Activity publish = Robolectric.buildActivity(ForumPublishActivity.class, intent).setup().get();
		publish.findViewById(R.id.photoAlum).performClick();
		// The photo button opens a dialog whose list of ways to add a picture may appear after the
		// click, so the test waits for it.
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(android.R.id.list) != null);
		ListView ways = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		assertEquals("从相册选择图片", ways.getItemAtPosition(1));
		// Position 1 is the album entry checked above. No row view is needed for the click.
		ways.performItemClick(null, 1, 1);
		pickFromAlbum(publish, 1000, 500);

		Activity crop = TestApp.next();
		crop.findViewById(R.id.save).performClick();
		shadowOf(publish).receiveResult(crop.getIntent(), Activity.RESULT_OK, null);
		// 1000x500 cropped square and scaled gives the same 640x640 as the camera path.
		Bitmap photo = preview(publish, R.id.photo);
		assertEquals(640, photo.getWidth());
		assertEquals(640, photo.getHeight());
	}

	@Test
	public void aReplysPictureFromTheAlbumIsPreviewedResizedAndSent() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class)
				.putExtra("topicUid", "t-3").putExtra("forumUid", "f-4");
		Activity detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
		// Waits for the topic to load before touching the reply bar.
		replies(detail);
		detail.findViewById(R.id.takePhoto).performClick();
		detail.findViewById(R.id.photoView).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// After these two clicks the most recent popup window must be showing, and picking from
		// the album closes it.
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		assertFalse(menu.isShowing());
		pickFromAlbum(detail, 1280, 960);

		// A reply picture is not cropped: 1280x960 halved keeps the 4:3 ratio and gives 640x480.
		Bitmap photo = preview(detail, R.id.photoView);
		assertEquals(640, photo.getWidth());
		assertEquals(480, photo.getHeight());

		type(detail, R.id.et_sendmessage, "现场照片");
		detail.findViewById(R.id.tv_send).performClick();
		TestApp.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stub server's stored reply text holds an img tag, and the image it points to must be
		// 640 wide.
		Matcher src = Pattern.compile("src=\"([^\"]*)\"").matcher(last(topic("t-3").getJSONArray("replies")).getString("reply_text"));
		assertTrue(src.find());
		assertEquals(640, ImageIO.read(new URL(src.group(1))).getWidth());

		// the next reply, text only after the emoji button hid the slot, sends no picture again
		detail.findViewById(R.id.iv_addpic).performClick();
		// The emoji-keyboard click comes first, and this reply must be stored without any img src.
		type(detail, R.id.et_sendmessage, "谢谢大家，下周我再更新进度");
		detail.findViewById(R.id.tv_send).performClick();
		// Waits for the reply containing the next-week wording to become the last stored one
		// before checking that it has no picture.
		TestApp.waitFor(() -> last(topic("t-3").getJSONArray("replies")).getString("reply_text").contains("下周"));
		assertFalse(last(topic("t-3").getJSONArray("replies")).getString("reply_text").contains("src="));
	}
}
