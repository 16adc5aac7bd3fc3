/*
 * Runs a course-study screen: a worker thread loads the lesson's courseware list, the handler
 * picks the file to open (intent bookmark, stored progress record or first file), and doLearning
 * shows it as video, web page, image, downloaded document or picture list by matching its
 * extension against fileTypes. A tab panel under the player lists the catalog, notes, comments,
 * questions or a SCORM outline, and a popup takes new entries. Worker threads report only through
 * mHandler messages keyed by what, sharing curViewType, pageIndex and totalPageNum with the UI
 * thread. Study time runs from first display until onStop, which starts a saving thread.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CourseDetailCommentAdapter;
import com.brinovo.smartgate.adapter.CourseFAQQuestionAdatper;
import com.brinovo.smartgate.adapter.CourseNoteAdapter;
import com.brinovo.smartgate.adapter.CoursewareListAdapter;
import com.brinovo.smartgate.adapter.PictureCoursewareIndexListAdapter;
import com.brinovo.smartgate.dao.CourseRecordBeanDaoImpl;
import com.brinovo.smartgate.dao.IBookmark;
import com.brinovo.smartgate.dialog.CourseListPopupWindow;
import com.brinovo.smartgate.entity.CourseComment;
import com.brinovo.smartgate.entity.CourseFAQDetailBean;
import com.brinovo.smartgate.entity.CourseFAQQuestion;
import com.brinovo.smartgate.entity.CourseNoteBean;
import com.brinovo.smartgate.entity.CourseRecordBean;
import com.brinovo.smartgate.entity.CoursewareBean;
import com.brinovo.smartgate.entity.CoursewareFile;
import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.PictureArrayCourseware;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.imagedownload.utils.NetWorkUtil;
import com.brinovo.smartgate.network.httptask.CourseAddCommentTask;
import com.brinovo.smartgate.network.httptask.CourseAddFAQAnswerTask;
import com.brinovo.smartgate.network.httptask.CourseAddFAQQuestionTask;
import com.brinovo.smartgate.network.httptask.CourseAddNoteTask;
import com.brinovo.smartgate.network.httptask.CourseCommentTask;
import com.brinovo.smartgate.network.httptask.CourseDelNoteTask;
import com.brinovo.smartgate.network.httptask.CourseFAQAnswerTask;
import com.brinovo.smartgate.network.httptask.CourseFAQQuestionsTask;
import com.brinovo.smartgate.network.httptask.CourseLocalServerHttpTask;
import com.brinovo.smartgate.network.httptask.CourseNoteTask;
import com.brinovo.smartgate.network.httptask.CoursePlayerArgsTask;
import com.brinovo.smartgate.network.httptask.CourseSaveRecordTask;
import com.brinovo.smartgate.network.httptask.GetCoursewareTask;
import com.brinovo.smartgate.pdf.core.DjvuViewerActivity;
import com.brinovo.smartgate.pdf.core.PdfViewerActivity;
import com.brinovo.smartgate.utils.CommonUtil;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.CoursePopupWindow;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.view.TouchRelativeLayout;
import com.brinovo.smartgate.widget.SToast;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.CenterLayout;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

/**
 * 课程学习界面
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class CourseLearningActivity extends Activity implements
		PullBothListView.OnSlideListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	// Set to the activity itself in onCreate. Adapters, toasts, the DAO and the worker threads all
	// use it as their context.
	private Context mContext;
	private CoursewareListAdapter coursewareListAdapter;
	protected CourseNoteAdapter courseNoteAdapter;
	protected CourseDetailCommentAdapter courseCommentAdapter;
	protected CourseFAQQuestionAdatper courseFAQAskAdatper;
	private CourseListPopupWindow listPopupWindow;
	private WebView wv_course_html;
	private TouchRelativeLayout trl_screen;
	private VideoView mVideoView;
	private PullBothListView pblv_course_content;
	private ProgressDialog mDialog;
	private TextView tv_course_catalog;
	private TextView tv_course_note;
	private TextView tv_course_comment;
	private TextView tv_course_faq;
	private TextView tv_course_scorm;
	private RelativeLayout ll_course_bottom;
	private RelativeLayout rl_titlebar;
	private ListView mListView;
	private ImageView iv_course_bottom_back;
	private ImageView iv_course_more;
	private ImageView media_title_back;
	private TextView media_title;
	private ImageView media_screenswitch;
	private ImageView media_title_FAQ;
	private ImageView media_title_coursecomment;
	private ImageView media_title_studynote;
	private ImageView media_title_coursewarelist;
	// Holds the orientation last requested by switchScreen(int) or setSmallScreen; it is never
	// read back from the system. The toggles decide which way to switch from it.
	private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private RelativeLayout rl_course_content;
	private ExpandableListView elv_courseware_list;
	private LinearLayout ll_course_navigation;
	private CoursePopupWindow coursePopupWindow;
	private CenterLayout player_layout;
	private View v_center_deivider;
	private WebView wv_scorm;
	// Selects what the panel and popup are doing: 0 catalog, 1 notes list, 2 comments list, 3
	// questions list, 4 SCORM outline, 5 writing a note, 6 writing a comment, 7 writing a
	// question, 8 viewing answers, 9 writing an answer, 10 confirming a note deletion. Worker
	// threads also write it, and the list handlers drop results whose type no longer matches.
	private int curViewType = 0;
	// Cleared again by the success messages 6 to 9 and by any failure message with arg1 0, so a
	// failed submit can be retried.
	private boolean submitting;// 是否正在提交（做防多次重复提交功能）
	// Either "hh:mm:ss" taken from the video position when the note or question popup opens, or
	// "--:--:--" for non-video files.
	private String curStudyPos;// 课件学习位置
	private static final int OPEN_COURSE_FLAG = 1;
	private String lesson_uid;
	private String userUid;
	private String serviceUrl;
	// Set by handler case 0 from the loaded list; each bean is one group of the catalog, and its
	// files are the children.
	private List<CoursewareBean> coursewareBeans;
	// Note chosen in the notes list for deletion; used by CommonTask id 2.
	private String train_note_uid;
	// Question whose answers are loaded and answered; set when a question row is tapped.
	private String lessonQuestionUid;
	// Stays null until the list arrives and a file is chosen. onClick ignores all clicks while it
	// is null.
	private CoursewareBean currentCoursewareBean;
	private String trainUid;
	private CourseRecordBeanDaoImpl courseRecordBeanDaoImpl;
	// Group index into coursewareBeans and child index into the current bean's files.
	// autoPlayNext, the note and question popups, and the record saver all read these two.
	private int curCoursewarePos;
	private int curCoursewarefilePos;
	// downloading is true while a DownloadTask holds the lock. doLearning copies it into abort, so
	// a newer document request makes a running download delete its file and stop.
	private boolean downloading;
	// Target file of the next download, created empty in handler case 2 and captured by the
	// DownloadTask constructor.
	private File tempFile;
	// Static, so downloads from every instance of this activity run one at a time.
	private static Lock downloadLock = new ReentrantLock();
	// Extension parsed from the current file URL by doLearning. coursewareFileShowType maps it to
	// a display type, and it keeps its old value when the URL has no dot.
	private String curFileType;
	private boolean abort;
	// Written in onPause and used by onStart to seek back and by onStop as the saved position in
	// milliseconds. It is reset to 0 when playback had reached the end.
	private long videoPlayPosition;
	// Start of the current study session in epoch milliseconds; 0 means no session. The first
	// display of any file sets it, and onStop resets it after handing it to SaveCourseRecordTask.
	private long course_learn_begin = 0;
	// Optional bookmark from the launching intent: file URL and position text. When present it
	// takes priority over the stored progress record.
	private String bookmarkFileName;
	private String bookmarkContent;
	// Page count from the last list response. It starts at -1, so pageIndex >= totalPageNum holds
	// until a response arrives.
	private int totalPageNum = -1;
	private int pageIndex = 0;
	private FrameLayout fl_course_picture_array;
	// Written on the GetCoursewareJsonTask thread and read in handler case 12 after the message is
	// posted.
	private PictureArrayCourseware mPAC;
	private ListView lv_picture_list;

	// 支持的课件文件类型，分组下标即为显示类型
	private static final String[][] fileTypes = {
			{ "mp4", "rmvb", "avi", "wmv", "rm", "mpeg", "mpg", "vob", "dat",
					"flv", "mkv", "mov", "3gp", "m4v", "asf", "ts", "mp3",
					"wav", "wma" }, { "html", "htm", "txt", "xml" },
			{ "jpg", "jpeg", "bmp", "png" }, { "swf" },
			{ "pdf", "doc", "xls", "ppt", "docx", "xlsx", "pptx", "djvu",
					"djv" }, { "json" } };

	// Receives every result from the worker threads on the thread that built it. Codes: 0
	// courseware list, 1 video setup, 2 document file, 3 notes, 4 comments, 5 questions, 6 to 9
	// submit success, 10 answers, 11 playback polling, 12 picture-array data, -1 failure or
	// record-saved info.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Made final so the video listeners created in case 1 can still read the bookmark
			// later, in onPrepared.
			final Bundle obj = msg.getData();
			switch (msg.what) {
			case 0:// 课件列表
				coursewareBeans = (List<CoursewareBean>) msg.obj;
				coursewareListAdapter = new CoursewareListAdapter(mContext,
						coursewareBeans);
				// Every group is expanded. Group clicks are consumed in initListener, so the
				// groups can never be collapsed.
				elv_courseware_list.setAdapter(coursewareListAdapter);
				// 展开全部课件列表组
				int coursewarePos = elv_courseware_list.getCount();
				for (int i = 0; i < coursewarePos; i++) {
					elv_courseware_list.expandGroup(i);
				}
				int coursewareNum = coursewareBeans.size();
				// Start-file priority: an intent bookmark matched against each file's full URL,
				// otherwise the stored record for this user and lesson, otherwise the first file
				// of the list.
				if (!TextUtils.isEmpty(bookmarkFileName)) {
					for (int i = 0, len = coursewareBeans.size(); i < len; i++) {
						List<CoursewareFile> coursewareFiles = coursewareBeans
								.get(i).getCoursewareFiles();
						for (int j = 0, flen = coursewareFiles.size(); j < flen; j++) {
							CoursewareFile coursewareFile = coursewareFiles
									.get(j);
							if (bookmarkFileName.equals(coursewareFile.getUrl())) {
								currentCoursewareBean = coursewareBeans.get(i);
								curCoursewarePos = i;
								curCoursewarefilePos = j;
								doLearning(coursewareFile, bookmarkContent);
								break;
							}
						}
					}
				} else {
					// The record table is keyed by user and lesson, and only the first row
					// returned is used.
					List<CourseRecordBean> courseRecordBeans = courseRecordBeanDaoImpl
							.findByCondition(
									null,
									"user_uid=? AND lesson_uid=? ",
									new String[] { userUid, lesson_uid });
					if (courseRecordBeans.size() > 0) {
						CourseRecordBean courseRecordBean = courseRecordBeans
								.get(0);
						for (int i = 0; i < coursewareNum; i++) {
							CoursewareBean coursewareBean = coursewareBeans
									.get(i);
							// The record names the courseware by its hash and the file by its
							// entrance name. The stored course position goes to doLearning as the
							// bookmark, so the video seeks back to it.
							if (courseRecordBean.getCoursewareHash().equals(
									coursewareBean.getCoursewareHash())) {
								currentCoursewareBean = coursewareBean;
								curCoursewarePos = i;
								List<CoursewareFile> coursewareFiles = currentCoursewareBean
										.getCoursewareFiles();
								for (int j = 0, len = coursewareFiles.size(); j < len; j++) {
									CoursewareFile coursewareFile = coursewareFiles
											.get(j);
									if (courseRecordBean
											.getCoursewareFileName().equals(
													coursewareFile
															.getEntranceName())) {
										curCoursewarefilePos = j;
										doLearning(coursewareFile,
												courseRecordBean
														.getCoursePosition());
										break;
									}
								}
							}
						}
					}
				}
				// 获取第一个课件的第一个课件文件开始学习
				if (currentCoursewareBean == null) {
					// Fallback when nothing was matched. An empty file list in the first
					// courseware closes the screen. A null first file moves on to the next
					// courseware.
					for (int i = 0; i < coursewareNum; i++) {
						currentCoursewareBean = coursewareBeans.get(i);
						curCoursewarePos = i;
						curCoursewarefilePos = 0;
						List<CoursewareFile> coursewareFiles = currentCoursewareBean
								.getCoursewareFiles();
						if (coursewareFiles == null
								|| coursewareFiles.size() <= 0) {
							SToast.makeText(mContext, "课件不存在", Toast.LENGTH_SHORT).show();
							finish();
							break;
						} else {
							CoursewareFile coursewareFile = coursewareFiles
									.get(0);
							if (coursewareFile != null) {
								doLearning(coursewareFile);
								break;
							}
						}
					}
				}
				break;
			case 1:// 视频播放处理
				// Only the URL and bookmark travel in the bundle. Playback starts in the
				// onPrepared listener, not here.
				final String mediaUrl = obj.getString("url");
				// 如果视频地址不为空
				if (!TextUtils.isEmpty(mediaUrl)) {
					// 设置视频地址及相关属性
					mVideoView.setVideoURI(Uri.parse(mediaUrl));
					// needResume records that the video was playing when buffering began.
					// Buffering end then restarts it and the completion poll.
					mVideoView
							.setOnInfoListener(new MediaPlayer.OnInfoListener() {
								private boolean needResume;

								@Override
								public boolean onInfo(MediaPlayer mp, int what,
										int extra) {

									switch (what) {
									// 开始缓冲
									case MediaPlayer.MEDIA_INFO_BUFFERING_START:
										if (mVideoView.isPlaying()) {
											needResume = true;
										}
										break;
									// 缓冲结束
									case MediaPlayer.MEDIA_INFO_BUFFERING_END:
										if (needResume) {
											if (course_learn_begin == 0) {
												course_learn_begin = System
														.currentTimeMillis();
											}
											mVideoView.start();
											// Restarts the end-of-file poll of case 11. The poll
											// stops itself once it fires autoPlayNext.
											mHandler.sendEmptyMessage(11);
										}
										break;
									}
									return true;
								}
							});
					// Runs once the stream is ready. It seeks to the bookmark, configures the
					// player, closes the loading dialog, starts the session clock and starts
					// playback.
					mVideoView
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mediaPlayer) {
									// 设置播放位置
									setStartPosition(obj);

									// 设置播放速度
									mediaPlayer.setPlaybackSpeed(1.0f);
									// 设置播放时屏幕亮
									mediaPlayer
											.setScreenOnWhilePlaying(true);
									// 是否关闭播放器的反交错运算
									mediaPlayer.setDeinterlace(false);
									// 设置播放时屏幕与cpu不休眠
									mediaPlayer
											.setWakeMode(
													CourseLearningActivity.this.mContext,
													26);
									// 关闭进度对话框
									if (mDialog != null && mDialog.isShowing()) 
										mDialog.dismiss();
									if (course_learn_begin == 0)// 是否为学习开始
										course_learn_begin = System
												.currentTimeMillis();
									
									mVideoView.start();// 开始播放
									// The old poll is removed before sending a new one, so at most
									// one case-11 chain runs even if onPrepared fires again.
									mHandler.removeMessages(11);
									mHandler.sendEmptyMessage(11);// 检测播放完成
								}
							});
					// Returning true marks the error as handled. The dialog is closed and any
					// playback is paused.
					mVideoView
							.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp, int what,
										int extra) {
									// 关闭进度对话框
									if (mDialog != null && mDialog.isShowing()) {
										mDialog.dismiss();
									}
									SToast.makeText(mContext, "播放失败",
											Toast.LENGTH_SHORT).show();
									if (mVideoView.isPlaying()) {
										mVideoView.pause();
									}
									return true;
								}
							});
				}
				break;
			case 2:// 文件下载
				// A non-empty cached file opens at once. Otherwise the download folder and an
				// empty file are created and a DownloadTask fills it. On success the task posts
				// case 2 again with the same path, which now has content and opens.
				String fileName = obj.getString("fileName");
				tempFile = new File(fileName);
				if (tempFile.exists() && tempFile.length() > 0) {
					openFileCourse(mContext, fileName);
				} else {
					try {
						File temp = new File(GlobalParams.dir_app + "/"
								+ VCache.getCacheUser(mContext).getUid()
								+ "/.download");
						if (!temp.exists()) {
							temp.mkdirs();
						}
						// The file exists before the download starts, so the next request for the
						// same file goes through the exists check. Only a length above zero counts
						// as cached.
						tempFile.createNewFile();
						String coursewareFileUrl = obj
								.getString("coursewareFileUrl");
						new DownloadTask(coursewareFileUrl).start();
					} catch (Exception e) {

					}
				}
				break;
			case 3: // 课件笔记
				// The result is applied only while the notes list is showing. pageIndex above 1
				// appends a page; page 1 replaces the adapter, with arg1 0 for data and arg1 1 for
				// an empty list plus a message.
				if (curViewType == 1) {
					if (pageIndex > 1) {
						if (msg.obj instanceof List<?>) {
							List<CourseNoteBean> addBeans = (List<CourseNoteBean>) msg.obj;
							courseNoteAdapter.addData(addBeans);
						}
						pblv_course_content.loadMoreComplete();
					} else {
						switch (msg.arg1) {
						case 0:
							if (msg.obj instanceof List<?>) {
								List<CourseNoteBean> courseNoteBeans = (List<CourseNoteBean>) msg.obj;
								courseNoteAdapter = new CourseNoteAdapter(mContext,
										courseNoteBeans, bookmark);
							}
							break;
						case 1:
							courseNoteAdapter = new CourseNoteAdapter(mContext,
									null, bookmark);
							String noNoteMsg = (String) msg.obj;
							SToast.makeText(mContext, noNoteMsg,
									Toast.LENGTH_SHORT).show();
							break;
						}
						mListView.setAdapter(courseNoteAdapter);
						pblv_course_content.refreshComplete();
					}
					// Turns off load-more once the last page is in. For example, page 2 of 2 gives
					// true, and page 1 of 3 gives false.
					pblv_course_content.setHasNoContent(pageIndex >= totalPageNum);
				}
				// The loading dialog closes even when the result was dropped because the user
				// switched tabs.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case 5: // 课程问答
				// Same paging scheme as the notes branch. An empty first page also clears the
				// adapter data and detaches the list adapter.
				if (curViewType == 3) {
					if (pageIndex > 1) {
						if (msg.obj instanceof List<?>) {
							List<CourseFAQQuestion> addBeans = (List<CourseFAQQuestion>) msg.obj;
							courseFAQAskAdatper.addData(addBeans);
						}
						pblv_course_content.loadMoreComplete();
					} else {
						switch (msg.arg1) {
						case 0:
							if (msg.obj instanceof List<?>) {
								List<CourseFAQQuestion> questions = (List<CourseFAQQuestion>) msg.obj;
								courseFAQAskAdatper = new CourseFAQQuestionAdatper(
										mContext, questions, bookmark);
								mListView.setAdapter(courseFAQAskAdatper);
							}
							break;
						case 1:
							if (courseFAQAskAdatper != null) {
								courseFAQAskAdatper.setData(null);
							}
							mListView.setAdapter(null);
							String noFAQAskMsg = (String) msg.obj;
							if (!TextUtils.isEmpty(noFAQAskMsg)) {
								SToast.makeText(mContext, noFAQAskMsg,
										Toast.LENGTH_SHORT).show();
							}
							break;
						}
						pblv_course_content.refreshComplete();
					}
					pblv_course_content.setHasNoContent(pageIndex >= totalPageNum);
				}
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case 4: // 课程评论
				// Comment results, with the same paging and empty-page handling as the question
				// branch.
				if (curViewType == 2) {
					if (pageIndex > 1) {
						if (msg.obj instanceof List<?>) {
							List<CourseComment> courseComments = (List<CourseComment>) msg.obj;
							courseCommentAdapter.addData(courseComments);
						}
						pblv_course_content.loadMoreComplete();
					} else {
						switch (msg.arg1) {
						case 0:
							if (msg.obj instanceof List<?>) {
								List<CourseComment> courseComments = (List<CourseComment>) msg.obj;
								courseCommentAdapter = new CourseDetailCommentAdapter(
										mContext, courseComments, false);
								mListView.setAdapter(courseCommentAdapter);
							}
							break;
						case 1:
							if (courseCommentAdapter != null) {
								courseCommentAdapter.setData(null);
							}
							mListView.setAdapter(null);
							String noComment = (String) msg.obj;
							if (!TextUtils.isEmpty(noComment)) {
								SToast.makeText(mContext, noComment,
										Toast.LENGTH_SHORT).show();
							}
							break;
						}
						pblv_course_content.refreshComplete();
					}
					pblv_course_content.setHasNoContent(pageIndex >= totalPageNum);
				}
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			// Shared failure path. Both pull states are finished, and the toast is skipped while
			// the input popup is open. arg1 0 re-enables submitting, 1 closes the screen
			// (courseware list load failures), and 2 broadcasts a saved study record.
			case -1: // 失败请求及学习信息更新消息处理
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (pageIndex > 1) {
					pblv_course_content.loadMoreComplete();
				} else {
					pblv_course_content.refreshComplete();
				}
				pblv_course_content.setHasNoContent(pageIndex >= totalPageNum);
				String errorMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errorMsg)
						&& (coursePopupWindow == null || !coursePopupWindow
								.isShowing())) {
					SToast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT)
							.show();
				}

				switch (msg.arg1) {
				case 0:
					submitting = false;
					break;
				case 1:
					finish();
					break;
				case 2:// 学习信息更新
					// The bundle from SaveCourseRecordTask (begin time, end time, lesson uid) goes
					// out under the extra "progress" with action "updateCourseInfo".
					Intent intent = new Intent();
					intent.setAction("updateCourseInfo");
					intent.putExtra("progress", obj);
					getApplicationContext().sendBroadcast(intent);
					break;
				}
				break;
			// A note was added or deleted. Video resumes, the popup is cleared and closed, and
			// notes page 1 of the current file is reloaded.
			case 6:// 添加或删除笔记成功
				if (mVideoView != null
						&& coursewareFileShowType() == 0) {
					mVideoView.start();
				}
				submitting = false;
				if (coursePopupWindow != null) {
					coursePopupWindow.et_course_content.setText("");
					coursePopupWindow.dismiss();
				}
				CoursewareFile coursewareFile = currentCoursewareBean
						.getCoursewareFiles().get(curCoursewarefilePos);
				pageIndex = 1;
				new CommonTask(0,
						coursewareFile.getEntranceName()).start();
				String addDelNoteMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(addDelNoteMsg)) {
					SToast.makeText(mContext, addDelNoteMsg, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// A comment was added. The comment list is reloaded from page 1, and the server
			// message or the default text is shown.
			case 7:// 添加评论成功
				if (mVideoView != null
						&& coursewareFileShowType() == 0) {
					mVideoView.start();
				}
				submitting = false;
				if (coursePopupWindow != null) {
					coursePopupWindow.et_course_content.setText("");
					coursePopupWindow.dismiss();
				}
				pageIndex = 1;
				new GetCourseCommentTask().start();
				String addCommentMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(addCommentMsg)) {
					SToast.makeText(mContext, addCommentMsg, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// A question was added. The question list is reloaded from page 1.
			case 8:// 添加提问成功
				if (mVideoView != null
						&& coursewareFileShowType() == 0) {
					mVideoView.start();
				}
				submitting = false;
				if (coursePopupWindow != null) {
					coursePopupWindow.et_course_content.setText("");
					coursePopupWindow.dismiss();
				}
				pageIndex = 1;
				new GetCourseFAQAsksTask().start();
				String addQuestionMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(addQuestionMsg)) {
					SToast.makeText(mContext, addQuestionMsg, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// An answer was added. The answer list of lessonQuestionUid is reloaded so the popup
			// shows the new answer.
			case 9:// 回答问题成功
				if (mVideoView != null
						&& coursewareFileShowType() == 0) {
					mVideoView.start();
				}
				submitting = false;
				if (coursePopupWindow != null) {
					coursePopupWindow.et_course_content.setText("");
					coursePopupWindow.dismiss();
				}
				pageIndex = 1;
				new GetCourseFAQDetailsTask().start();
				String addAnswerMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(addAnswerMsg)) {
					SToast.makeText(mContext, addAnswerMsg, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Answers are shown in the popup, which opens if closed. The mode passed is 0 for page
			// 1, 2 for the last page and 1 otherwise. For example, pageIndex 2 of totalPageNum 3
			// gives 1, and 3 of 3 gives 2.
			case 10:// 课程答案请求成功
				if (pageIndex > 1) {
					pblv_course_content.loadMoreComplete();
				} else {
					pblv_course_content.refreshComplete();
				}
				pblv_course_content.setHasNoContent(pageIndex >= totalPageNum);
				CourseFAQDetailBean courseFAQDetailBean = (CourseFAQDetailBean) msg.obj;
				if (courseFAQDetailBean != null && coursePopupWindow != null) {
					coursePopupWindow.showAnswers(courseFAQDetailBean,
							pageIndex > 1 ? (pageIndex >= totalPageNum ? 2 : 1)
									: 0);
					if (!coursePopupWindow.isShowing()) {
						coursePopupWindow.showAtLocation(
								(View) findViewById(R.id.rl_course_learning),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			// Polls every 2 s. Once fewer than 1000 ms remain, it stops polling and moves on. For
			// example, duration 60000 with position 59200 leaves 800 and calls autoPlayNext. A
			// duration of -1 is treated as not yet known.
			case 11:// 检测播放完成
				long duration = mVideoView.getDuration();
				if (mVideoView != null && duration != -1) {
					long current = mVideoView.getCurrentPosition();
					if ((duration - current) <= 1000) {
						removeMessages(11);
						autoPlayNext();
					} else {
						sendEmptyMessageDelayed(11, 2000);
					}
				} else {
					sendEmptyMessageDelayed(11, 2000);
				}
				break;
			// arg1 1 is set only by GetCoursewareJsonTask after parsing, and mPAC must also be
			// set.
			case 12:// 图片数组课件数据获取完成
				if (msg.arg1 == 1 && mPAC != null) {
					setImageview(mPAC);
				}
				break;
			}
		}
	};

	/**
	 * 设置播放位置
	 * 
	 * @param obj
	 */
	private void setStartPosition(Bundle obj) {
		// 获取播放内容信息
		String playContent = obj.getString("bookmarkContent");
		// 如果播放内容信息不为空
		if (!TextUtils.isEmpty(playContent)) {
			// 播放内容信息匹配器
			Pattern p = Pattern.compile("\\d{2}:\\d{2}:\\d{2}");
			// 构造匹配器对象
			Matcher m = p.matcher(playContent);
			// 如果匹配成功
			if (m.find()) {
				// 解析播放位置信息
				String[] time = playContent.split(":");
				// The split runs on the whole bookmark text, not on the match. "01:02:03" gives
				// 3600000 + 120000 + 3000 = 3723000 ms.
				long h = Long.parseLong(time[0]);
				long m1 = Long.parseLong(time[1]);
				long s = Long.parseLong(time[2]);
				long position = 60 * h * 60 * 1000 + 60 * m1 * 1000 + 1000
						* s;
				long duration = mVideoView.getDuration();
				if (position < duration || position > 0) {
					// 设置播放到播放位置
					mVideoView.seekTo(position);
				}
				// 尝试解析成数字类型
			} else {
				// Bookmarks without hh:mm:ss are read as a plain millisecond count, so "45000"
				// seeks to 45 s. The whole string is parsed, not just the digits found.
				Pattern p1 = Pattern.compile("\\d+");
				Matcher m1 = p1.matcher(playContent);
				if (m1.find()) {
					long position = Long.parseLong(playContent);
					long duration = mVideoView.getDuration();
					if (position < duration || position > 0) {
						// 设置播放到播放位置
						mVideoView.seekTo(position);
					}
				}
			}
		} else {
			// 设置播放起始位置为开头
			mVideoView.seekTo(0);
		}
	}

	// Builds the picture base address as webFileUrl + guid + "/t." + guid + "/". A guid "abc"
	// under a URL ending in "/" gives ".../abc/t.abc/". The adapter then joins each picture name
	// to this base.
	private void setImageview(PictureArrayCourseware temp) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (temp != null) {
			String guid = temp.getCourseUid();
			String remoteUrl = temp.getWebFileUrl();
			try {
				// Adds a trailing slash when missing. A null or empty URL makes substring throw,
				// which is reported as a data error.
				if (!remoteUrl.substring(remoteUrl.length() - 1,
						remoteUrl.length()).equalsIgnoreCase("/")) {
					remoteUrl += "/";
				}
			} catch (Throwable e) {
				SToast.makeText(mContext, "Json数据错误",
						Toast.LENGTH_SHORT).show();
				return;
			}
			List<String> pArray = temp.getPictureArrays();

			// The list is filled only when the guid, the URL and at least one picture are present.
			// Otherwise the frame stays empty.
			if (guid != null && (!TextUtils.isEmpty(guid))
					&& remoteUrl != null && (!TextUtils.isEmpty(remoteUrl))
					&& pArray != null && pArray.size() > 0) {
				StringBuilder webBuilder = new StringBuilder();
				webBuilder.append(remoteUrl).append(guid).append("/")
						.append("t.").append(guid).append("/");
				String baseURI = webBuilder.toString();
				if (course_learn_begin == 0)// 是否为学习开始
					course_learn_begin = System.currentTimeMillis();
				PictureCoursewareIndexListAdapter adapter = new PictureCoursewareIndexListAdapter(
						CourseLearningActivity.this, baseURI);
				adapter.setData(pArray);
				lv_picture_list.setAdapter(adapter);
			}
		}
	}
	
	// -1 sentinels for setPlayerWindowSize, meaning the display's full width or height in pixels.
	private final int FULL_WIDTH = -1;
	private final int FULL_HEIGHT = -1;

	// Views must be looked up before initData, which configures the WebViews and list selector and
	// starts loading. Listeners come last.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_learning_activity);
		mContext = this;
		initView();
		initData();
		initListener();
	}

	private void initView() {
		trl_screen = (TouchRelativeLayout) findViewById(R.id.trl_screen);
		player_layout = (CenterLayout) findViewById(R.id.player_layout);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		wv_course_html = (WebView) findViewById(R.id.wv_course_html);
		ll_course_navigation = (LinearLayout) findViewById(R.id.ll_course_navigation);
		v_center_deivider = findViewById(R.id.v_center_deivider);
		tv_course_catalog = (TextView) findViewById(R.id.tv_course_catalog);
		tv_course_note = (TextView) findViewById(R.id.tv_course_note);
		tv_course_comment = (TextView) findViewById(R.id.tv_course_comment);
		tv_course_faq = (TextView) findViewById(R.id.tv_course_faq);
		tv_course_scorm = (TextView) findViewById(R.id.tv_course_scorm);
		ll_course_bottom = (RelativeLayout) findViewById(R.id.ll_course_bottom);
		iv_course_bottom_back = (ImageView) findViewById(R.id.iv_course_bottom_back);
		iv_course_more = (ImageView) findViewById(R.id.iv_course_more);
		rl_course_content = (RelativeLayout) findViewById(R.id.rl_course_content);
		pblv_course_content = (PullBothListView) findViewById(R.id.pblv_course_content);
		// The clickable rows belong to the inner ListView of the pull-to-refresh wrapper, so that
		// ListView gets the item listener and adapters.
		mListView = pblv_course_content.getListView();
		elv_courseware_list = (ExpandableListView) findViewById(R.id.elv_courseware_list);
		wv_scorm = (WebView) findViewById(R.id.wv_scorm);
		rl_titlebar = (RelativeLayout) findViewById(R.id.rl_titlebar);
		media_title_back = (ImageView) findViewById(R.id.media_title_back);
		media_title_FAQ = (ImageView) findViewById(R.id.media_title_FAQ);
		media_title_coursecomment = (ImageView) findViewById(R.id.media_title_coursecomment);
		media_title_studynote = (ImageView) findViewById(R.id.media_title_studynote);
		media_title_coursewarelist = (ImageView) findViewById(R.id.media_title_coursewarelist);
		media_title = (TextView) findViewById(R.id.media_title);
		media_screenswitch = (ImageView) findViewById(R.id.media_screenswitch);
		fl_course_picture_array = (FrameLayout) findViewById(R.id.fl_course_picture_array);
		lv_picture_list = (ListView) findViewById(R.id.lv_picture_list);

	}

	// Vitamio is initialised with the raw native library resource before any video is played. The
	// lesson, training and bookmark values come from the intent, and the user's uid and service
	// URL from the cached user.
	private void initData() {
		showProgressDialog();
		// 初始化vitamio本地库
		Vitamio.initialize(mContext,
				getResources().getIdentifier("libarm", "raw", getPackageName()));
		Intent intent = getIntent();
		lesson_uid = intent.getStringExtra("lesson_uid");// 课程UID
		trainUid = intent.getStringExtra("train_uid");// 培训UID
		bookmarkFileName = intent.getStringExtra("fileName");
		bookmarkContent = intent.getStringExtra("bookmark");

		VUser user = VCache.getCacheUser(mContext);
		userUid = user.getUid();
		serviceUrl = user.getServiceUrl();

		// webView配置
		WebSettings webSettings = wv_course_html.getSettings();
		webSettings.setJavaScriptEnabled(true); // 支持JS
		webSettings.setPluginState(WebSettings.PluginState.ON); // 使用插件
		webSettings.setSupportZoom(true); // 是否支持缩放
		webSettings.setBuiltInZoomControls(true); // 是否显示缩放工具
		webSettings.setDisplayZoomControls(false);

		WebSettings sebSettings = wv_scorm.getSettings();
		sebSettings.setUseWideViewPort(true);
		sebSettings.setLoadWithOverviewMode(true);
		// 配置视频播放控制器
		MediaController mediaController = new MediaController(mContext);
		mediaController.setOnClickListener(this);
		mVideoView.setMediaController(mediaController);

		Drawable dw = getResources().getDrawable(
				R.drawable.course_learning_listview_item_selector);
		mListView.setSelector(dw);

		// With no network, the local-server preference (default true) decides: off shows a toast
		// and returns at once, before the DAO and menu popup are created. On loads the offline
		// copy.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			SharedPreferences sp = getSharedPreferences("volvo_prefence",
					Context.MODE_PRIVATE);
			boolean useBoolean = sp.getBoolean("use_local_server", true);
			if (!useBoolean) {
				Toast.makeText(this, "无网络", Toast.LENGTH_LONG).show();
				return;
			} else {
				new getOfflineCourse().start();
			}
		} else {
			// When online, the cached lesson info file under the user's folder is removed before
			// the list is fetched again.
			if (NetWorkUtil.isNetworkAvailable(this))
				VCache.cleanLearnFileCache(GlobalParams.dir_app + "/"
						+ VCache.getCacheUser(this).getUid() + "/info/"
						+ lesson_uid + ".info");
			// Loads the courseware list in the background. The list arrives in handler case 0, or
			// case -1 with arg1 1 on failure, which closes the screen.
			GetCoursewareBeansTask getCoursewareBeansTask = new GetCoursewareBeansTask();
			getCoursewareBeansTask.setPriority(Thread.MAX_PRIORITY);
			getCoursewareBeansTask.start();
		}

		courseRecordBeanDaoImpl = new CourseRecordBeanDaoImpl(mContext);

		listPopupWindow = new CourseListPopupWindow(mContext);
		listPopupWindow.setOnPopuItemClickListener(onPopuItemClickListener);

	}

	private void initListener() {
		tv_course_catalog.setOnClickListener(this);
		tv_course_note.setOnClickListener(this);
		tv_course_comment.setOnClickListener(this);
		tv_course_faq.setOnClickListener(this);
		tv_course_scorm.setOnClickListener(this);
		iv_course_bottom_back.setOnClickListener(this);
		iv_course_more.setOnClickListener(this);
		pblv_course_content.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);
		media_title_back.setOnClickListener(this);
		media_title_FAQ.setOnClickListener(this);
		media_title_coursecomment.setOnClickListener(this);
		media_title_studynote.setOnClickListener(this);
		media_title_coursewarelist.setOnClickListener(this);
		media_screenswitch.setOnClickListener(this);
		trl_screen.setTouchListener(touchListener);
		// 课件列表父项事件监听器
		elv_courseware_list
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					// Consuming the group click keeps every group expanded as set in handler case
					// 0.
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});
		// 课件列表子项事件监听器
		elv_courseware_list
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					// Selecting a child file updates both positions before doLearning, because
					// doLearning highlights that pair in the adapter and reads the current bean.
					// Returning false leaves default handling on.
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// 如果课件适配器对象不为空
						if (coursewareListAdapter != null) {
							if (mDialog != null && !mDialog.isShowing()) {
								mDialog.show();
							}
							// 获取当前课件条目
							currentCoursewareBean = ((CoursewareBean) coursewareListAdapter
									.getGroup(groupPosition));
							curCoursewarePos = groupPosition;
							curCoursewarefilePos = childPosition;
							// 获取当前课件文件条目
							CoursewareFile coursewareFile = (CoursewareFile) coursewareListAdapter
									.getChild(groupPosition, childPosition);
							doLearning(coursewareFile);
						}
						return false;
					}
				});
	}

	// Clicks do nothing until a courseware is current, so every branch below can use
	// currentCoursewareBean.
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (currentCoursewareBean == null) {
			return;
		}

		switch (v.getId()) {// 获取点击的控件的ID
		case R.id.iv_course_bottom_back:// 课程底部返回按钮
		case R.id.media_title_back:// 视频标题栏返回按钮
			showExitDialog();
			break;
		case R.id.iv_course_more:// 课程更多按钮
			if (listPopupWindow != null) {
				listPopupWindow.show(v);
			}
			break;
		// These title-bar buttons first toggle the screen size back out of full screen, then open
		// the matching tab and load its data.
		case R.id.media_title_FAQ:// 视频标题栏FAQ按钮
			switchScreen();
			switchToAsksView(true);
			break;
		case R.id.media_title_coursecomment:// 视频标题栏课程评论按钮
			switchScreen();
			switchToCommentsView(true);
			break;
		case R.id.media_title_studynote:// 视频标题栏学习笔记按钮
			switchScreen();
			switchToNotesView(true);
			break;
		case R.id.media_title_coursewarelist:// 视频标题栏课程列表按钮
			switchScreen();
			switchToCatalogView();
			break;
		case R.id.media_screenswitch:// 视频切换屏幕按钮
			switchScreen();
			break;
		case R.id.tv_course_catalog:// 课程目录按钮
			switchToCatalogView();
			curViewType = 0;
			break;
		case R.id.tv_course_note:// 课件笔记列表按钮
			// Resetting the no-content flag before reloading lets load-more work again in a list
			// that had reached its end.
			pblv_course_content.setHasNoContent(false);
			switchToNotesView(true);
			break;
		case R.id.tv_course_comment:// 课程评论列表按钮
			pblv_course_content.setHasNoContent(false);
			switchToCommentsView(true);
			break;
		case R.id.tv_course_faq:// 课程问答列表按钮
			pblv_course_content.setHasNoContent(false);
			switchToAsksView(true);
			break;
		case R.id.tv_course_scorm:// 课程提纲列表按钮
			switchToSCORMView();
			curViewType = 4;
			break;
		// The popup's submit button lands here, because the popup gets this activity as its click
		// listener. Type 8 turns the answer view into an answer form (type 9). Type 10 deletes the
		// chosen note. Other types post the typed text.
		case R.id.iv_submit:
			if (curViewType == 8) {
				coursePopupWindow.writeAnswers();
				curViewType = 9;
				// The keyboard request runs on a Timer thread 180 ms after the popup switches to
				// the answer form.
				new Timer().schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) coursePopupWindow.et_course_content
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(
								coursePopupWindow.et_course_content, 0);
					}
				}, 180);
				break;
			} else if (curViewType == 10) {
				// The dialog shows even when a submit is already running; submitting only blocks
				// starting a second task.
				showProgressDialog();
				if (!submitting) {
					submitting = true;
					new CommonTask(2,
							train_note_uid).start();
				}
				break;
			}
			// 获取要添加的文本内容
				String content = coursePopupWindow.et_course_content.getText()
						.toString();

				if (!TextUtils.isEmpty(content)) {
					// Text must be 1 to 140 characters. Empty text and longer text each get their
					// own toast, and nothing is sent.
					if (content.length() <= 140) {
						String coursewarePath = currentCoursewareBean
								.getCoursewareFiles().get(curCoursewarefilePos).getEntranceName();
						showProgressDialog();
						// The popup mode picks the CommonTask id: 5 note (1), 6 comment with rank
						// (3), 7 question (4), 9 answer (5).
						switch (curViewType) {
						case 5:
							if (!submitting) {
								submitting = true;
								new CommonTask(1,
										curStudyPos, coursewarePath, content)
										.start();
							}
							break;
						case 6:
							if (!submitting) {
								submitting = true;
								new CommonTask(3,
										content, coursePopupWindow.getRank())
										.start();
							}
							break;
						case 7:
							if (!submitting) {
								submitting = true;
								new CommonTask(4,
										curStudyPos, coursewarePath, content)
										.start();
							}
							break;
						case 9:
							if (!submitting) {
								submitting = true;
								new CommonTask(5,
										content).start();
							}
							break;
						}
					} else {
						SToast.makeText(mContext, "内容超过限制",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					SToast.makeText(mContext, "说点什么...", Toast.LENGTH_SHORT)
							.show();
				}

			break;
		default:
			break;
		}
	}

	/**
	 * 笔记、评论、问答的请求与提交线程
	 */
	private class CommonTask extends Thread {

		/**
		 * Only the fields used by the chosen taskID are filled. The others stay null or 0.
		 */
		private int taskID = 0;
		private String content = null;
		private String curStudyPos = null;
		private String fileName = null;
		private String comment = null;
		private String trainNoteUid = null;
		private int rank = 0;

		/**
		 * Used for add note (1) and add question (4): position text, file entrance name and
		 * content.
		 */
		public CommonTask(int taskID, String curStudyPos, String fileName,
				String content) {
			this.taskID = taskID;
			this.curStudyPos = curStudyPos;
			this.fileName = fileName;
			this.content = content;
		}

		/**
		 * Used for add comment (3) with a rank taken from the popup.
		 */
		public CommonTask(int taskID, String comment, int rank) {
			this.taskID = taskID;
			this.comment = comment;
			this.rank = rank;
		}

		/**
		 * The single value means content for id 5, a note uid for id 2 and a file entrance name
		 * for id 0. Any other id stores nothing.
		 */
		public CommonTask(int taskID, String data) {
			this.taskID = taskID;
			switch (taskID) {
			case 5:
				this.content = data;
				break;
			case 2:
				this.trainNoteUid = data;
				break;
			case 0:
				this.fileName = data;
				break;
			}
		}

		/**
		 * Each branch sends one Message built here: a list or success code when the response is
		 * ok, else -1 with arg1 0 and the server error or a default text. Ids 0, 1 and 4 send
		 * nothing while no courseware is current.
		 */
		@Override
		public void run() {
			Message msg = Message.obtain();
			switch (taskID) {
			case 0:// 获取课件笔记列表
				if (currentCoursewareBean != null) {
					// Set from this worker thread before the request, so handler case 3 accepts
					// the result.
					curViewType = 1;
					// Notes are fetched for the current courseware and file, 10 per page, at the
					// shared pageIndex.
					CourseNoteTask.CourseNoteResponse response = new CourseNoteTask()
							.request(serviceUrl,
									userUid,
									currentCoursewareBean
											.getLessonUid(),
									currentCoursewareBean
											.getCoursewareHash(),
									trainUid,
									pageIndex, 10, fileName);
					if (response != null && response.isOk()) {
						totalPageNum = response
								.getTotalPageNum();
						List<CourseNoteBean> courseNoteBeans = response
								.getCourseNoteBeans();
						// Case 3 is used for both outcomes. arg1 0 carries the list, arg1 1 an
						// empty-list message.
						msg.what = 3;
						if (courseNoteBeans != null
								&& !courseNoteBeans.isEmpty()) {
							msg.obj = courseNoteBeans;
							msg.arg1 = 0;
							mHandler.sendMessage(msg);
						} else {
							String noNoteMsg = response.getMsg();
							msg.arg1 = 1;
							msg.obj = TextUtils.isEmpty(noNoteMsg) ? "没有笔记内容"
									: noNoteMsg;
							mHandler.sendMessage(msg);
						}
					} else {
						String errorMsg = "获取课程笔记失败";
						msg.what = -1;
						msg.arg1 = 0;
						if (response != null
								&& !TextUtils.isEmpty(response.getErrorMsg())) {
							errorMsg = response.getErrorMsg();
						}
						msg.obj = errorMsg;
						mHandler.sendMessage(msg);
					}
				}
				break;
			case 1:// 添加课件笔记
				curViewType = 1;
				if (currentCoursewareBean != null) {
					CourseAddNoteTask.CourseAddNoteResponse response = new CourseAddNoteTask()
							.request(serviceUrl,
									userUid,
									currentCoursewareBean
											.getLessonUid(),
									currentCoursewareBean
											.getCoursewareHash(),
									trainUid, content,
									curStudyPos, fileName);
					if (response != null && response.isOk()) {
						String addNoteMsg = response.getMsg();
						msg.obj = TextUtils.isEmpty(addNoteMsg) ? "添加笔记成功"
								: addNoteMsg;
						msg.what = 6;
						mHandler.sendMessage(msg);
					} else {
						String errorMsg = "添加笔记失败";
						msg.what = -1;
						msg.arg1 = 0;
						if (response != null
								&& !TextUtils.isEmpty(response.getErrorMsg())) {
							errorMsg = response.getErrorMsg();
						}
						msg.obj = errorMsg;
						mHandler.sendMessage(msg);
					}
				}
				break;
			case 2:// 删除课件笔记
				curViewType = 1;
				// Deletion needs only the note uid, not the current courseware.
				CourseDelNoteTask.CourseDelNoteResponse response = new CourseDelNoteTask()
						.request(serviceUrl,
								userUid, trainNoteUid);
				if (response != null && response.isOk()) {
					String delNoteMsg = response.getMsg();
					msg.obj = TextUtils.isEmpty(delNoteMsg) ? "删除笔记成功"
							: delNoteMsg;
					msg.what = 6;
					mHandler.sendMessage(msg);
				} else {
					String errorMsg = "删除笔记失败";
					msg.what = -1;
					msg.arg1 = 0;
					if (response != null
							&& !TextUtils.isEmpty(response.getErrorMsg())) {
						errorMsg = response.getErrorMsg();
					}
					msg.obj = errorMsg;
					mHandler.sendMessage(msg);
				}
				break;
			case 3:// 添加课程评论
				curViewType = 2;
				// Comments belong to the lesson as a whole, not to a courseware.
				CourseAddCommentTask.CourseAddCommentResponse response2 = new CourseAddCommentTask()
						.request(serviceUrl,
								userUid,
								lesson_uid, comment, rank);
				if (response2 != null && response2.isOk()) {
					String addCommentMsg = response2.getMsg();
					msg.obj = TextUtils.isEmpty(addCommentMsg) ? "添加评论成功"
							: addCommentMsg;
					msg.what = 7;
					mHandler.sendMessage(msg);
				} else {
					String errorMsg = "添加评论失败";
					msg.what = -1;
					msg.arg1 = 0;
					if (response2 != null
							&& !TextUtils.isEmpty(response2.getErrorMsg())) {
						errorMsg = response2.getErrorMsg();
					}
					msg.obj = errorMsg;
					mHandler.sendMessage(msg);
				}
				break;
			case 4:// 添加课程提问
				curViewType = 3;
				if (currentCoursewareBean != null) {
					// The question carries the courseware hash, file name and video position
					// captured when the popup opened.
					CourseAddFAQQuestionTask.CourseAddFAQQuestionResponse response3 = new CourseAddFAQQuestionTask()
							.request(serviceUrl,
									userUid,
									lesson_uid,
									currentCoursewareBean
											.getCoursewareHash(), fileName,
									curStudyPos, content);
					if (response3 != null && response3.isOk()) {
						String addQuestionMsg = response3.getMsg();
						msg.obj = TextUtils.isEmpty(addQuestionMsg) ? "提问成功"
								: addQuestionMsg;
						msg.what = 8;
						mHandler.sendMessage(msg);
					} else {
						String errorMsg = "提问失败";
						msg.what = -1;
						msg.arg1 = 0;
						if (response3 != null
								&& !TextUtils.isEmpty(response3.getErrorMsg())) {
							errorMsg = response3.getErrorMsg();
						}
						msg.obj = errorMsg;
						mHandler.sendMessage(msg);
					}
				}
				break;
			case 5:// 回答课程问题
				// Set to 8 so that closing the popup afterwards reloads the question list (cancel
				// maps 8 to questions).
				curViewType = 8;
				CourseAddFAQAnswerTask.CourseAddFAQAnswerResponse response4 = new CourseAddFAQAnswerTask()
						.request(serviceUrl,
								userUid,
								lessonQuestionUid, content);
				if (response4 != null && response4.isOk()) {
					String addAnswerMsg = response4.getMsg();
					msg.obj = TextUtils.isEmpty(addAnswerMsg) ? "回答成功"
							: addAnswerMsg;
					msg.what = 9;
					mHandler.sendMessage(msg);
				} else {
					String errorMsg = "回答问题失败";
					msg.what = -1;
					msg.arg1 = 0;
					if (response4 != null
							&& !TextUtils.isEmpty(response4.getErrorMsg())) {
						errorMsg = response4.getErrorMsg();
					}
					msg.obj = errorMsg;
					mHandler.sendMessage(msg);
				}
				break;
			}
		}
	}

	// Only the notes list (type 1) and the questions list (type 3) react to row taps. Other panels
	// ignore them.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		switch (curViewType) {
		case 1:// 课件笔记列表
			if (coursePopupWindow == null) {
				coursePopupWindow = new CoursePopupWindow(mContext, this,
						cancel);
			}
			if (obj instanceof CourseNoteBean) {
				CourseNoteBean courseNoteBean = (CourseNoteBean) obj;
				// The popup shows the note read-only with a delete action. Type 10 makes the next
				// submit delete train_note_uid.
				coursePopupWindow.deleteNote(courseNoteBean.getFile_name(),
						courseNoteBean.getCur_study_position(),
						courseNoteBean.getNote(),
						courseNoteBean.getCreate_time());
				if (!coursePopupWindow.isShowing()) {
					coursePopupWindow.showAtLocation(
							(View) findViewById(R.id.rl_course_learning),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				train_note_uid = courseNoteBean.getTrain_note_uid();
				curViewType = 10;
			}
			break;
		case 3:// 课程问题列表
			if (obj instanceof CourseFAQQuestion) {
				// Type 8 makes the next submit open the answer form and closing reload questions.
				// Answers are fetched from page 1.
				curViewType = 8;
				if (coursePopupWindow == null) {
					coursePopupWindow = new CoursePopupWindow(mContext, this,
							cancel);
				}
				if (!coursePopupWindow.isShowing()) {
					coursePopupWindow.showAtLocation(
							(View) findViewById(R.id.rl_course_learning),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				CourseFAQQuestion question = (CourseFAQQuestion) obj;
				if (question != null) {
					lessonQuestionUid = question.getLesson_question_uid();
					showProgressDialog();
					pageIndex = 1;
					new GetCourseFAQDetailsTask().start();
				}
			}
			break;
		}
	}

	/**
	 * 课件列表下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-down always restarts at page 1 and reloads the list of the current type. Other
		// types only stop the spinner after 1.5 s.
		pageIndex = 1;
		switch (curViewType) {
		case 1:// 课件笔记级表
			CoursewareFile coursewareFile = currentCoursewareBean
					.getCoursewareFiles().get(curCoursewarefilePos);
			new CommonTask(0,
					coursewareFile.getEntranceName()).start();
			break;
		case 2:// 课程评论列表
			new GetCourseCommentTask().start();
			break;
		case 3:// 课程提问列表
			new GetCourseFAQAsksTask().start();
			break;
		default:
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pblv_course_content.refreshComplete();
				}
			}, 1500);
			break;
		}
	}

	@Override
	public void onGetMore() {
		// The page is advanced before the request, so the handlers see pageIndex above 1 and
		// append. Other types mark the list as having no more content after 1.5 s.
		pageIndex++;
		switch (curViewType) {
		case 1:// 课件笔记级表
			CoursewareFile coursewareFile = currentCoursewareBean
					.getCoursewareFiles().get(curCoursewarefilePos);
			new CommonTask(0,
					coursewareFile.getEntranceName()).start();
			break;
		case 2:// 课程评论列表
			new GetCourseCommentTask().start();
			break;
		case 3:// 课程提问列表
			new GetCourseFAQAsksTask().start();
			break;
		default:
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pblv_course_content.setHasNoContent(true);
				}
			}, 1500);
			break;
		}
	}

	// Shows the screen-switch button and title bar on touch for non-video files and hides them
	// about 4 s after the last touch. The runnable posts itself each second while number counts
	// down from 4 to 0. Each touch resets number to 4, and counting stops a second chain from
	// starting.
	private TouchRelativeLayout.ITouchListener touchListener = new TouchRelativeLayout.ITouchListener() {

		private boolean counting = false;
		private int number = 4;

		@Override
		public void showControlbar() {
			if (coursewareFileShowType() != 0) {
				number = 4;
				if (!counting) {
					counting = !counting;
					// 显示控制栏，倒计时结束后隐藏
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							switch (number--) {
							case 4:
								media_screenswitch.setVisibility(View.VISIBLE);
								// The title bar stays hidden in portrait and is shown only in
								// landscape.
								if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
									rl_titlebar.setVisibility(View.GONE);
								} else {
									rl_titlebar.setVisibility(View.VISIBLE);
								}
								break;
							case 1:
							case 2:
							case 3:
								break;
							case 0:
								rl_titlebar.setVisibility(View.GONE);
								media_screenswitch.setVisibility(View.GONE);
								counting = false;
								mHandler.removeCallbacks(this);
								return;
							default:
								return;
							}
							mHandler.postDelayed(this, 1000);
						}
					});
				}
			}
		}
	};

	// Back closes an open input popup first. Otherwise it asks before leaving.
	@Override
	public void onBackPressed() {
		if (coursePopupWindow != null && coursePopupWindow.isShowing()) {
			coursePopupWindow.dismiss();
		} else {
			showExitDialog();
		}
	}

	// Restarts the session clock after onStop reset it. Video resumes only from positions beyond 1
	// s.
	@Override
	protected void onStart() {
		super.onStart();
		if (course_learn_begin == 0)
			course_learn_begin = System.currentTimeMillis();
		if (videoPlayPosition > 1000 && mVideoView != null
				&& coursewareFileShowType() == 0) {
			mVideoView.seekTo(videoPlayPosition);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		wv_course_html.onResume();
	}

	// The position is saved before pausing. A position equal to the duration is reset to 0, so the
	// next start does not seek to the very end and onStop saves an empty position.
	@Override
	protected void onPause() {
		if (mVideoView != null) {
			videoPlayPosition = mVideoView.getCurrentPosition();
			long duration = mVideoView.getDuration();
			mVideoView.pause();
			if (duration == videoPlayPosition) {
				videoPlayPosition = 0;
			}
		}
		super.onPause();
		wv_course_html.onPause();
	}

	// Saving runs only for an active session with a current courseware. The begin time is cleared
	// so the next onStart opens a new session. The position goes as milliseconds text, or "" when
	// 0.
	@Override
	protected void onStop() {
		if (course_learn_begin > 0 && currentCoursewareBean != null) {
			new SaveCourseRecordTask(course_learn_begin,
					System.currentTimeMillis(),
					videoPlayPosition > 0 ? String.valueOf(videoPlayPosition)
							: "").start();
			course_learn_begin = 0;
		}
		CommonUtil.hideSoftInput(this);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (coursePopupWindow != null && coursePopupWindow.isShowing()) {
			coursePopupWindow.dismiss();
		}
		super.onStop();
	}

	// Stops the playback poll so no message reaches a destroyed activity, then detaches and
	// destroys both WebViews.
	@Override
	protected void onDestroy() {
		mHandler.removeMessages(11);
		if (trl_screen != null && wv_course_html != null) {
			trl_screen.removeView(wv_course_html);
			wv_course_html.removeAllViews();
			wv_course_html.destroy();
		}
		if (rl_course_content != null && wv_scorm != null) {
			rl_course_content.removeView(wv_scorm);
			wv_scorm.removeAllViews();
			wv_scorm.destroy();
		}

		super.onDestroy();
	}

	/**
	 * 切换屏幕
	 */
	private void switchScreen() {
		// A video taller than wide toggles a portrait full screen. Picture-array files always use
		// portrait full screen. Everything else toggles between landscape full screen and the
		// normal portrait layout.
		switch (coursewareFileShowType()) {
		// 视频文件
		case 0:
			// 如果播放区高度大于宽度
			if (mVideoView.getHeight() > mVideoView.getWidth()) {
				// 竖屏全屏
				switchPortraitFull();
			} else {
				// 在横屏全屏与正常屏幕之间切换
				switchScreen(screenOrientation);
			}
			break;
		case 5:// 图片数组
			switchPortraitFull();
			break;
		default:
			// 在横屏全屏与正常屏幕之间切换
			switchScreen(screenOrientation);
			break;
		}
	}

	// The current player height tells the state: equal to the player_height dimension means
	// normal, so it goes full; any other height returns to normal.
	private void switchPortraitFull() {
		// 获取播放器布局参数
		RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) player_layout
				.getLayoutParams();
		// 如果播放器布局的高度为资源中获取的正常高度
		if (playerParams.height == getResources().getDimensionPixelSize(
				R.dimen.player_height)) {
			// 如果课件文件类型为视频
			if (coursewareFileShowType() == 0) {
				// 改变多媒体控制器尺寸
				mVideoView.changeControllerSize(false);
			}
			// 设置导航栏不可见
			ll_course_navigation.setVisibility(View.GONE);
			// 设置导航栏中间分割线不可见
			v_center_deivider.setVisibility(View.GONE);
			// 设置课程底部内容不可见
			ll_course_bottom.setVisibility(View.GONE);
			// 设置课程内容不可见
			rl_course_content.setVisibility(View.GONE);
			// 设置媒体切换屏幕控件图片
			media_screenswitch.setImageDrawable(getResources().getDrawable(
					R.drawable.media_fullscreen_selector));
			setPlayerWindowSize(FULL_WIDTH, FULL_HEIGHT);
		} else {
			setSmallScreen();
		}
	}

	/**
	 * 当前为竖屏时切换到横屏全屏，否则切换到正常屏幕
	 * 
	 * @param orientation
	 */
	private void switchScreen(int orientation) {
		// The argument is read as the current orientation. PORTRAIT enters landscape full screen
		// and anything else returns to normal. So doLearning passing LANDSCAPE shows the normal
		// layout, and passing PORTRAIT shows landscape full screen.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if (coursewareFileShowType() == 0) {
				// 改变多媒体控制器尺寸
				mVideoView.changeControllerSize(false);
			}
			// 设置导航栏不可见
			ll_course_navigation.setVisibility(View.GONE);
			// 设置导航栏中间分割线不可见
			v_center_deivider.setVisibility(View.GONE);
			// 设置课程底部内容不可见
			ll_course_bottom.setVisibility(View.GONE);
			// 设置课程内容不可见
			rl_course_content.setVisibility(View.GONE);
			// 设置媒体切换屏幕控件图片
			media_screenswitch.setImageDrawable(getResources().getDrawable(
					R.drawable.media_fullscreen_selector));
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			setPlayerWindowSize(FULL_WIDTH, FULL_HEIGHT);
		} else {
			setSmallScreen();
		}
	}

	/**
	 * 设置到正常屏幕
	 */
	private void setSmallScreen() {
		// Restores the normal portrait layout: controller sized for the small player, panels
		// visible and the player at the player_height dimension.
		if (coursewareFileShowType() == 0) {
			mVideoView.changeControllerSize(true);
		}
		ll_course_navigation.setVisibility(View.VISIBLE);
		v_center_deivider.setVisibility(View.VISIBLE);
		ll_course_bottom.setVisibility(View.VISIBLE);
		rl_course_content.setVisibility(View.VISIBLE);
		media_screenswitch.setImageDrawable(getResources().getDrawable(
				R.drawable.media_halfscreen_selector));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		setPlayerWindowSize(FULL_WIDTH, getResources().getDimensionPixelSize(R.dimen.player_height));
	}

	// -1 stands for the display size in pixels. The aspect ratio passed to the video layout is
	// width over height, for example 1080 by 600 gives 1.8. A non-positive height leaves the ratio
	// at 0 instead of dividing by zero.
	private void setPlayerWindowSize(int width, int height) {
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) trl_screen.getLayoutParams();
		RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) player_layout.getLayoutParams();
		if (width == FULL_WIDTH) {
			headerParams.width = dm.widthPixels;
			playerParams.width = dm.widthPixels;
		} else {
			headerParams.width = width;
			playerParams.width = width;
		}
		
		if (height == FULL_HEIGHT) {
			headerParams.height = dm.heightPixels;
			playerParams.height = dm.heightPixels;
		} else {
			headerParams.height = height;
			playerParams.height = height;
		}
		
		trl_screen.setLayoutParams(headerParams);
		trl_screen.requestLayout();
		
		player_layout.setLayoutParams(playerParams);
		player_layout.requestLayout();
		float ratio = 0.0f;
		if (playerParams.height > 0) {
			ratio = (float)playerParams.width / playerParams.height;
		}
		mVideoView.setVideoLayout(1, ratio);
	}

	// Each tab switch shows exactly one of the catalog list, the pull list and the SCORM WebView,
	// and highlights its tab.
	private void switchToCatalogView() {
		initNavigatation(tv_course_catalog);
		elv_courseware_list.setVisibility(View.VISIBLE);
		pblv_course_content.setVisibility(View.GONE);
		wv_scorm.setVisibility(View.GONE);
	}

	private void switchToNotesView(boolean needRequest) {
		initNavigatation(tv_course_note);
		elv_courseware_list.setVisibility(View.GONE);
		wv_scorm.setVisibility(View.GONE);
		pblv_course_content.setVisibility(View.VISIBLE);
		// The notes request needs a current courseware with a file list, because it is filed under
		// the current file's entrance name.
		if (needRequest && currentCoursewareBean != null
				&& currentCoursewareBean.getCoursewareFiles() != null) {
			showProgressDialog();
			pageIndex = 1;
			new CommonTask(0, currentCoursewareBean
					.getCoursewareFiles().get(curCoursewarefilePos)
					.getEntranceName()).start();
		}
	}

	private void switchToCommentsView(boolean needRequest) {
		initNavigatation(tv_course_comment);
		elv_courseware_list.setVisibility(View.GONE);
		wv_scorm.setVisibility(View.GONE);
		pblv_course_content.setVisibility(View.VISIBLE);
		if (needRequest) {
			showProgressDialog();
			pageIndex = 1;
			new GetCourseCommentTask().start();
		}
	}

	private void switchToAsksView(boolean needRequest) {
		initNavigatation(tv_course_faq);
		elv_courseware_list.setVisibility(View.GONE);
		pblv_course_content.setVisibility(View.VISIBLE);
		wv_scorm.setVisibility(View.GONE);
		if (needRequest) {
			showProgressDialog();
			pageIndex = 1;
			new GetCourseFAQAsksTask().start();
		}
	}

	private void switchToSCORMView() {
		initNavigatation(tv_course_scorm);
		elv_courseware_list.setVisibility(View.GONE);
		pblv_course_content.setVisibility(View.GONE);
		wv_scorm.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化课程数据底部导航栏
	 * 
	 * @param tv
	 */
	private void initNavigatation(TextView tv) {
		// All five tabs are first reset to grey with no underline, then the chosen tab gets the
		// green text and the underline drawable. Bounds must be set because setCompoundDrawables
		// draws with the drawable's own bounds.
		tv_course_catalog.setTextColor(0xFF333333);
		Drawable drawable_catalog = null;
		tv_course_catalog.setCompoundDrawables(null, null, null,
				drawable_catalog);

		tv_course_note.setTextColor(0xFF333333);
		Drawable drawable_note = null;
		tv_course_note.setCompoundDrawables(null, null, null, drawable_note);

		tv_course_comment.setTextColor(0xFF333333);
		Drawable drawable_comment = null;
		tv_course_comment.setCompoundDrawables(null, null, null,
				drawable_comment);

		tv_course_faq.setTextColor(0xFF333333);
		Drawable drawable_faq = null;
		tv_course_faq.setCompoundDrawables(null, null, null, drawable_faq);

		tv_course_scorm.setTextColor(0xFF333333);
		Drawable drawable_scorm = null;
		tv_course_scorm.setCompoundDrawables(null, null, null, drawable_scorm);

		tv.setTextColor(0xFF83AB54);
		Drawable drawable = getResources().getDrawable(
				R.drawable.bg_course_line);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, null, null, drawable);
	}

	// Called from the playback poll. With 3 files and position 2, it opens file 0 of the next
	// courseware. After the last file of the last courseware it shows a finished toast and leaves
	// landscape full screen. Otherwise it opens the next file.
	public void autoPlayNext() {
		int fileNum = currentCoursewareBean.getCoursewareFiles().size();
		int coursewareNum = coursewareBeans.size();
		if (curCoursewarefilePos == fileNum - 1) {
			if (curCoursewarePos < coursewareNum - 1) {
				currentCoursewareBean = coursewareBeans.get(++curCoursewarePos);
				curCoursewarefilePos = 0;
				if (currentCoursewareBean != null
						&& currentCoursewareBean.getCoursewareFiles() != null
						&& currentCoursewareBean.getCoursewareFiles().size() > 0) {
					CoursewareFile coursewareFile = currentCoursewareBean
							.getCoursewareFiles().get(0);
					if (coursewareFile != null) {
						if (mDialog != null && !mDialog.isShowing()) {
							mDialog.show();
						}
						doLearning(coursewareFile);
					}
				}
			} else {
				SToast.makeText(mContext, "本课程已学完", Toast.LENGTH_SHORT).show();
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					switchScreen();
			}
		} else if (curCoursewarefilePos < fileNum - 1) {
			CoursewareFile coursewareFile = currentCoursewareBean
					.getCoursewareFiles().get(++curCoursewarefilePos);
			if (coursewareFile != null) {
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
				doLearning(coursewareFile);
			}
		}

	}

	/**
	 * 课程学习
	 * 
	 * @param coursewareFile
	 */
	private void doLearning(CoursewareFile coursewareFile) {
		// Opens the file without a bookmark, so video starts from position 0.
		doLearning(coursewareFile, null);
	}

	/**
	 * 课程学习
	 * 
	 * @param coursewareFile
	 * @param bookmark
	 */
	private void doLearning(CoursewareFile coursewareFile, String bookmark) {
		// Enables the outline tab only for courseware of type "m_scorm". Then it parses the
		// extension, highlights the file in the catalog and dispatches on the display type.
		String coursewareFileUrl = coursewareFile.getUrl();
		// 判断课件类型是否为SCORM
		if (currentCoursewareBean != null
				&& "m_scorm".equals(currentCoursewareBean.getCoursewareType())) {
			tv_course_scorm.setText("提纲");
			tv_course_scorm.setEnabled(true);
			// 修正课程链接
			String scorm_url = currentCoursewareBean.getCoursewareFiles()
					.get(curCoursewarefilePos).getUrl();
			// The first extension of 2 to 5 non-space characters that is followed by '?' becomes
			// ".html?". For example "pkg/index.xml?a=1" becomes "pkg/index.html?a=1".
			scorm_url = scorm_url.replaceFirst("\\.[\\S]{2,5}\\?", ".html?");
			wv_scorm.loadUrl(scorm_url);
			// 设置WebViewClient类
			wv_scorm.setWebViewClient(new WebViewClient() {
				// 复写shouldOverrideUrlLoading()方法，使得打开网页时不调用系统浏览器， 而是在本WebView中显示
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
		} else {
			tv_course_scorm.setText("");
			tv_course_scorm.setEnabled(false);
		}
		// The extension is taken from the path before any query. For example "v/clip.mp4?t=1"
		// gives "mp4". Without a dot, curFileType keeps the previous file's value.
		int p = coursewareFileUrl.indexOf("?");
		if (p != -1) {
			String coursewareFileUrlPath = coursewareFileUrl.substring(0, p);
			p = coursewareFileUrlPath.lastIndexOf(".");
			if (p != -1) {
				curFileType = coursewareFileUrlPath.substring(p + 1);
			}
		} else {
			p = coursewareFileUrl.lastIndexOf(".");
			if (p != -1) {
				curFileType = coursewareFileUrl.substring(p + 1);
			}
		}
		// Requires the adapter from handler case 0, so doLearning must not run before the list has
		// loaded.
		coursewareListAdapter.setSelect(curCoursewarePos, curCoursewarefilePos);

		final Message msg = Message.obtain();
		final Bundle bundle = new Bundle();
		// 根据文件类型执行不同业务
		switch (coursewareFileShowType()) {
		// The video panel is shown in the normal layout, and the handler sets up playback in case
		// 1.
		case 0:// 视频
			switchScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mVideoView.setVisibility(View.VISIBLE);
			wv_course_html.setVisibility(View.GONE);
			fl_course_picture_array.setVisibility(View.GONE);
			media_title.setText(coursewareFile.getEntranceName());
			// 设置播放位置信息
			bundle.putString("bookmarkContent", bookmark);
			bundle.putString("url", coursewareFile.getUrl());
			msg.setData(bundle);
			msg.what = 1;
			mHandler.sendMessage(msg);
			break;
		case 1:// HTML
			switchScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			fl_course_picture_array.setVisibility(View.GONE);
			WebSettings wSet1 = wv_course_html.getSettings();
			wSet1.setUseWideViewPort(true);
			// webSettings配置
			wSet1.setJavaScriptEnabled(true);
			wSet1.setDomStorageEnabled(true); // 本地存储，如果支持JavaScript,则必须支持该方法，否则部分展现不正常
			// 设置自适应屏幕
			wSet1.setLoadWithOverviewMode(true);
			openWebCourse(coursewareFile, coursewareFileUrl);
			break;
		case 2:// 图片
			switchScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			fl_course_picture_array.setVisibility(View.GONE);
			wSet1 = wv_course_html.getSettings();
			wSet1.setUseWideViewPort(true);
			// 设置自适应屏幕
			wSet1.setLoadWithOverviewMode(true);
			openPicCourse(coursewareFile, coursewareFileUrl);
			break;
		case 3:// SWF
			switchScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			fl_course_picture_array.setVisibility(View.GONE);
			// The web page is opened only when the plugin package is installed. Otherwise a toast
			// is shown and its store page is opened.
			if (!checkFlashPlugin()) {// 不存在插件
				Toast.makeText(this, "请先安装adobe flash player插件",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("market://details?id=com.adobe.flashplayer"));
				startActivity(intent);
			} else {// 存在插件
				openWebCourse(coursewareFile, coursewareFileUrl);
			}
			break;
		case 4:// PDF、DOC、XLS、PPT等
			switchScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			fl_course_picture_array.setVisibility(View.GONE);
			if (mVideoView.isPlaying()) {
				mVideoView.stopPlayback();
			}
			mVideoView.setVisibility(View.GONE);
			wv_course_html.setVisibility(View.GONE);
			media_title.setText(coursewareFile.getEntranceName());
			// Copying the download flag into abort stops any running download before a new one is
			// queued.
			abort = downloading;
			msg.what = 2;
			// The cache path is the user's download folder, a dot, the lesson uid, the entrance
			// name and the extension. So each lesson file is downloaded once and reused from the
			// second open on.
			bundle.putString(
					"fileName",
					GlobalParams.dir_app + "/" + userUid + "/.download/" + "."
							+ lesson_uid + coursewareFile.getEntranceName()
							+ "." + curFileType);
			bundle.putString("coursewareFileUrl", coursewareFileUrl);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			break;
		// The picture-array description is fetched as JSON in the background. Handler case 12
		// fills the list, and a failure arrives as case -1.
		case 5:// 图片数组
			switchScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (mVideoView.isPlaying()) {
				mVideoView.stopPlayback();
			}
			fl_course_picture_array.setVisibility(View.VISIBLE);
			mVideoView.setVisibility(View.GONE);
			wv_course_html.setVisibility(View.GONE);
			media_title.setText(coursewareFile.getEntranceName());
			GetCoursewareJsonTask task = new GetCoursewareJsonTask(
					coursewareFileUrl);
			task.start();
			break;
		default:// 其他类型
			// For unknown extensions, courseware of type "media" is still played as video.
			// Anything else is loaded as a web page.
			if ("media".equalsIgnoreCase(currentCoursewareBean
					.getCoursewareType())) {
				switchScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mVideoView.setVisibility(View.VISIBLE);
				wv_course_html.setVisibility(View.GONE);
				fl_course_picture_array.setVisibility(View.GONE);
				media_title.setText(coursewareFile.getEntranceName());
				// 设置播放位置信息
				bundle.putString("bookmarkContent", bookmark);
				bundle.putString("url", coursewareFile.getUrl());
				msg.setData(bundle);
				msg.what = 1;
				mHandler.sendMessage(msg);
			} else {

				switchScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				openWebCourse(coursewareFile, coursewareFileUrl);
			}
			break;
		}
	}

	/**
	 * 在线打开网页课件
	 * 
	 * @param coursewareFile
	 * @param coursewareFileUrl
	 */
	private void openWebCourse(CoursewareFile coursewareFile,
			String coursewareFileUrl) {
		// Stops any video before the WebView takes its place. The client loads every link in the
		// same WebView instead of handing it to another app.
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		mVideoView.setVisibility(View.GONE);
		wv_course_html.setVisibility(View.VISIBLE);
		media_title.setText(coursewareFile.getEntranceName());
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (course_learn_begin == 0)// 是否为学习开始
			course_learn_begin = System.currentTimeMillis();
		wv_course_html.loadUrl(coursewareFileUrl);
		// 设置WebViewClient类
		wv_course_html.setWebViewClient(new WebViewClient() {
			// 复写shouldOverrideUrlLoading()方法，使得打开网页时不调用系统浏览器， 而是在本WebView中显示
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * 在线打开图片课件
	 * 
	 * @param coursewareFile
	 * @param coursewareFileUrl
	 */
	private void openPicCourse(CoursewareFile coursewareFile,
			String coursewareFileUrl) {
		// Shows one image by wrapping it in an HTML page whose img src is "." plus a path,
		// resolved against the prefix as base URL. With the local-server preference on, the path
		// is the URL without its first 22 characters and the prefix is fixed. Otherwise the URL
		// splits into protocol plus authority and file path.
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		mVideoView.setVisibility(View.GONE);
		wv_course_html.setVisibility(View.VISIBLE);
		media_title.setText(coursewareFile.getEntranceName());
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (course_learn_begin == 0)// 是否为学习开始
			course_learn_begin = System.currentTimeMillis();

		String result = "";
		String prefix = "";
		SharedPreferences sp = getSharedPreferences("volvo_prefence",
				Context.MODE_PRIVATE);
		boolean isLocal = sp.getBoolean("use_local_server", true);
		if (isLocal) {
			result = coursewareFileUrl.substring(22);
			prefix = "http://127.0.0.1:32895/";
		} else {
			URL url;
			try {
				url = new URL(coursewareFileUrl);
				result = url.getFile();// 相对路径
				prefix = url.getProtocol() + "://" + url.getAuthority();// 文件前缀
			} catch (MalformedURLException e) {
				// A malformed URL leaves both parts as "", and the page still loads.
				e.printStackTrace();
			}
		}

		String data = "<html><center><img src=\"."
				+ result
				+ "\" height=\"-1\" width=\"100%\" ></center></html>";
		wv_course_html.loadDataWithBaseURL(prefix, data, "text/html",
				"UTF-8", "");
	}

	/**
	 * 打开课件文件
	 * 
	 * @param context
	 * @param fileName
	 */
	private void openFileCourse(Context context, String fileName) {
		// The extension after the last dot picks the viewer: pdf and djvu/djv go to the in-app
		// viewers, and everything else to an external app.
		String type = fileName.substring(fileName.lastIndexOf(".") + 1);
		if ("pdf".equalsIgnoreCase(type)) {
			openPdfOrDjv(context, fileName, PdfViewerActivity.class);
		} else if ("djvu".equalsIgnoreCase(type)
				|| "djv".equalsIgnoreCase(type)) {
			openPdfOrDjv(context, fileName, DjvuViewerActivity.class);
		} else {
			openOthers(context, fileName, type);
		}
	}

	/**
	 * 打开其他类型文件
	 * 
	 * @param context
	 * @param fileName
	 * @param type
	 */
	private void openOthers(Context context, String fileName, String type) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		String mimeType = "*/*";
		if ("doc".equalsIgnoreCase(type)) {
			mimeType = "application/msword";
		} else if ("xls".equalsIgnoreCase(type)) {
			mimeType = "application/vnd.ms-excel";
		} else if ("ppt".equalsIgnoreCase(type)) {
			mimeType = "application/vnd.ms-powerpoint";
		} else if ("docx".equalsIgnoreCase(type)) {
			mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		} else if ("xlsx".equalsIgnoreCase(type)) {
			mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		} else if ("pptx".equalsIgnoreCase(type)) {
			mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		}

		intent.setDataAndType(Uri.fromFile(new File(fileName)), mimeType);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		try {
			if (course_learn_begin == 0)// 是否为学习开始
				course_learn_begin = System.currentTimeMillis();
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "未找到软件", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 打开PDF或DjVu文件
	 * 
	 * @param context
	 * @param fileName
	 * @param clazz
	 */
	private void openPdfOrDjv(Context context, String fileName,
			Class<? extends Activity> clazz) {
		// Assumes the dialog was already created; showProgressDialog in initData does that. The
		// viewer gets the local path in the "fileName" extra.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (course_learn_begin == 0)// 是否为学习开始
			course_learn_begin = System.currentTimeMillis();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("fileName", fileName);
		intent.setClass(context, clazz);
		context.startActivity(intent);
	}

	/**
	 * 下载文件线程
	 * 
	 */
	private class DownloadTask extends Thread {

		/**
		 * Captures tempFile at construction, so a later doLearning that replaces tempFile cannot
		 * redirect this download.
		 */
		private String download_url;
		private File file;

		public DownloadTask(String url) {
			download_url = url;
			file = tempFile;
		}

		@Override
		public void run() {
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			HttpURLConnection httpUrl = null;
			URL url = null;
			try {
				// A second download waits here until the first ends. The abort flag set by
				// doLearning makes the earlier loop delete its partial file and return; the
				// finally block still releases the lock.
				downloadLock.lock();
				downloading = true;
				byte[] buf = new byte[2048];
				int size = 0;
				url = new URL(download_url);
				httpUrl = (HttpURLConnection) url.openConnection();
				httpUrl.connect();
				bis = new BufferedInputStream(httpUrl.getInputStream());
				fos = new FileOutputStream(file);
				while ((size = bis.read(buf)) != -1) {
					if (abort) {
						file.delete();
						abort = false;
						return;
					} else {
						fos.write(buf, 0, size);
					}
				}
				// Success posts case 2 with the same path. The file now has content, so the
				// handler opens it.
				Message msg = Message.obtain();
				msg.what = 2;
				Bundle bundle = new Bundle();
				bundle.putString("fileName", file.getAbsolutePath());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				file.delete();
				Message msg = Message.obtain();
				msg.what = -1;
				msg.arg1 = 0;
				msg.obj = "无法打开此课件，请尝试先缓存该课件然后再进行学习。";
				mHandler.sendMessage(msg);
			} finally {
				downloading = false;
				downloadLock.unlock();
				try {
					fos.close();
					bis.close();
				} catch (Exception e) {
				}
				if (httpUrl != null) {
					httpUrl.disconnect();
				}
			}
		}
	}

	/**
	 * 检测flash插件
	 * 
	 * @return
	 */
	private boolean checkFlashPlugin() {
		// Scans every installed package for the plugin's package name.
		List<PackageInfo> packages = getPackageManager()
				.getInstalledPackages(4);
		for (PackageInfo packageInfo : packages) {
			if ("com.adobe.flashplayer".equals(packageInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取课件Json图片数组数据线程
	 * 
	 */
	class GetCoursewareJsonTask extends Thread {

		/**
		 * Reads the whole response in 2 KB chunks, parses it as JSON into mPAC and posts case 12
		 * with arg1 1. Any exception posts -1 with a fixed text.
		 */
		String mUrl;

		public GetCoursewareJsonTask(String url) {
			mUrl = url;
		}

		@Override
		public void run() {
			BufferedInputStream bis = null;
			HttpURLConnection httpUrl = null;
			URL url = null;
			try {
				StringBuffer sb = new StringBuffer();
				byte[] buf = new byte[2048];
				int size = 0;
				url = new URL(mUrl);
				httpUrl = (HttpURLConnection) url.openConnection();
				httpUrl.connect();
				bis = new BufferedInputStream(httpUrl.getInputStream());
				while ((size = bis.read(buf)) != -1) {
					String content = new String(buf, 0, size);
					sb.append(content);
				}
				JSONObject json = new JSONObject(sb.toString());
				mPAC = EntityFactory.parsePictureArrayCourseware(json);
				Message msg = Message.obtain();
				msg.arg1 = 1;
				msg.what=12;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = Message.obtain();
				msg.what = -1;
				msg.arg1 = 0;
				msg.obj = "无法打开此课件";
				mHandler.sendMessage(msg);
			} finally {
				try {
					bis.close();
				} catch (Exception e) {
				}
				if (httpUrl != null) {
					httpUrl.disconnect();
				}
			}
		}
	}

	public static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * 显示加载进度对话框
	 */
	private void showProgressDialog() {
		// The dialog is created once and reused, and can be cancelled by the user. Showing it
		// again while visible does nothing.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("加载中，请稍候...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * 显示退出学习确认对话框
	 */
	private void showExitDialog() {
		// Only the positive button closes the screen, and the dialog cannot be dismissed by back
		// or an outside tap.
		new AlertDialog.Builder(this).setMessage("是否退出学习？")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * 获取课件列表线程
	 * 
	 */
	private class GetCoursewareBeansTask extends Thread {

		/**
		 * With the local-server preference on (default true), the server first returns player
		 * arguments, which CourseLocalServerHttpTask resolves into the list. Otherwise
		 * GetCoursewareTask returns the list directly. Empty results post -1 with arg1 1, which
		 * closes the screen; a null direct response posts nothing.
		 */
		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("volvo_prefence",
					Context.MODE_PRIVATE);
			boolean userLocalServer = sp.getBoolean("use_local_server",
					true);
			if (userLocalServer) {
				CoursePlayerArgsTask.CoursePlayerArgsResponse response = new CoursePlayerArgsTask()
						.request(serviceUrl, userUid, lesson_uid, trainUid);
				Message msg = Message.obtain();
				if (response != null && response.isOk()) {
					String arg = response.getSmartArgs();

					if (!TextUtils.isEmpty(arg)) {
						List<CoursewareBean> coursewareBeans = CourseLocalServerHttpTask
								.getCoursewareBeans(mContext, arg);
						if (coursewareBeans != null
								&& !coursewareBeans.isEmpty()) {
							msg.what = 0;
							msg.obj = coursewareBeans;
							mHandler.sendMessage(msg);
						} else {
							msg.what = -1;
							msg.arg1 = 1;
							msg.obj = "课件获取失败，请检查客户端与服务器之间的网络是否通畅。";
							mHandler.sendMessage(msg);
						}
					} else {
						msg.what = -1;
						msg.arg1 = 1;
						msg.obj = TextUtils.isEmpty(response.getErrorMsg()) ? "课件获取失败，请检查客户端与服务器之间的网络是否通畅。"
								: response.getMsg();
						mHandler.sendMessage(msg);
					}
				} else {
					msg.what = -1;
					msg.arg1 = 1;
					msg.obj = response != null
							&& !TextUtils.isEmpty(response.getErrorMsg()) ? response
							.getErrorMsg() : "课件获取失败，请检查客户端与服务器之间的网络是否通畅。";
					mHandler.sendMessage(msg);
				}
				return;
			}
			GetCoursewareTask getCoursewareTask = new GetCoursewareTask();
			GetCoursewareTask.CoursewareResponse response = getCoursewareTask
					.request(serviceUrl, userUid, lesson_uid, trainUid);
			Message msg = Message.obtain();
			if (response != null) {
				List<CoursewareBean> coursewareBeans = response
						.getCoursewareBeans();
				if (coursewareBeans != null && !coursewareBeans.isEmpty()) {
					msg.what = 0;
					msg.obj = coursewareBeans;
					mHandler.sendMessage(msg);
				} else {
					msg.what = -1;
					msg.arg1 = 1;
					msg.obj = "课件获取失败，请检查客户端与服务器之间的网络是否通畅。";
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	// Questions are filed under the current courseware hash. An empty hash sends no message, so
	// the loading dialog stays open until another message closes it.
	private class GetCourseFAQAsksTask extends Thread {
		@Override
		public void run() {
			curViewType = 3;
			if (!TextUtils.isEmpty(currentCoursewareBean.getCoursewareHash())) {
				CourseFAQQuestionsTask.CourseFAQQuestionResponse response = new CourseFAQQuestionsTask()
						.request(serviceUrl, userUid, lesson_uid,
								currentCoursewareBean.getCoursewareHash(),
								pageIndex, 10);
				Message msg = Message.obtain();
				if (response != null && response.isOk()) {
					totalPageNum = response.getTotalPageNum();
					List<CourseFAQQuestion> courseFAQAsks = response
							.getCourseFAQAsks();
					msg.what = 5;
					if (courseFAQAsks != null && !courseFAQAsks.isEmpty()) {
						msg.obj = courseFAQAsks;
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					} else {
						msg.arg1 = 1;
						String noFAQAsksMsg = response.getMsg();
						if (TextUtils.isEmpty(noFAQAsksMsg)) {
							noFAQAsksMsg = "没提问内容";
						}
						msg.obj = noFAQAsksMsg;
						mHandler.sendMessage(msg);
					}
				} else {
					String errorMsg = "获取课程问题失败";
					msg.what = -1;
					msg.arg1 = 0;
					if (response != null
							&& !TextUtils.isEmpty(response.getErrorMsg())) {
						errorMsg = response.getErrorMsg();
					}
					msg.obj = errorMsg;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	private class GetCourseFAQDetailsTask extends Thread {
		@Override
		public void run() {
			curViewType = 8;
			// Answers are always requested as page 1 with up to 80 entries, whatever pageIndex is.
			CourseFAQAnswerTask.CourseFAQDetailResponse response = new CourseFAQAnswerTask()
					.request(serviceUrl, userUid, lessonQuestionUid, 1, 80);
			Message msg = Message.obtain();
			if (response != null && response.isOk()) {
				totalPageNum = response.getTotalPageNum();
				CourseFAQDetailBean courseFAQDetailBean = response
						.getCourseFAQ();
				if (courseFAQDetailBean == null) {
					msg.what = -1;
					msg.arg1 = 0;
					String noAnswerMsg = response.getMsg();
					msg.obj = TextUtils.isEmpty(noAnswerMsg) ? "问题没有解答"
							: noAnswerMsg;
					mHandler.sendMessage(msg);
				} else {
					msg.obj = courseFAQDetailBean;
					msg.what = 10;
					mHandler.sendMessage(msg);
				}
			} else {
				String errorMsg = "获取答案失败";
				msg.what = -1;
				msg.arg1 = 0;
				if (response != null
						&& !TextUtils.isEmpty(response.getErrorMsg())) {
					errorMsg = response.getErrorMsg();
				}
				msg.obj = errorMsg;
				mHandler.sendMessage(msg);
			}
		}
	}

	private class GetCourseCommentTask extends Thread {
		@Override
		public void run() {
			curViewType = 2;
			// Comments are paged 10 at a time for the whole lesson at the shared pageIndex.
			CourseCommentTask.CourseCommentResponse response = new CourseCommentTask()
					.request(serviceUrl, userUid, lesson_uid, pageIndex, 10);
			Message msg = Message.obtain();
			if (response != null && response.isOk()) {
				totalPageNum = response.getTotalPageNum();
				List<CourseComment> courseComments = response
						.getCourseComments();
				msg.what = 4;
				if (courseComments != null && !courseComments.isEmpty()) {
					msg.obj = courseComments;
					msg.arg1 = 0;
					mHandler.sendMessage(msg);
				} else {
					msg.arg1 = 1;
					String noCommentMsg = response.getMsg();
					if (TextUtils.isEmpty(noCommentMsg)) {
						noCommentMsg = "没评论内容";
					}
					msg.obj = noCommentMsg;
					mHandler.sendMessage(msg);
				}
			} else {
				String errorMsg = "获取课程评论失败";
				msg.what = -1;
				if (response != null
						&& !TextUtils.isEmpty(response.getErrorMsg())) {
					errorMsg = response.getErrorMsg();
				}
				msg.obj = errorMsg;
				mHandler.sendMessage(msg);
			}
		}
	}

	// Closing the popup resumes video and reloads the list the popup was opened from: 6 comments,
	// 7 or 8 questions, 9 answers of the current question, 5 or 10 notes of the current file.
	private CoursePopupWindow.ICancel cancel = new CoursePopupWindow.ICancel() {
		@Override
		public void cancel() {
			coursePopupWindow.dismiss();
			if (mVideoView != null
					&& coursewareFileShowType() == 0) {
				mVideoView.start();
			}
			switch (curViewType) {
			case 6:
				pageIndex = 1;
				new GetCourseCommentTask().start();
				break;
			case 7:
			case 8:
				pageIndex = 1;
				new GetCourseFAQAsksTask().start();
				break;
			case 9:
				pageIndex = 1;
				new GetCourseFAQDetailsTask().start();
				break;
			case 5:
			case 10:
				pageIndex = 1;
				CoursewareFile coursewareFile = currentCoursewareBean
						.getCoursewareFiles().get(curCoursewarefilePos);
				new CommonTask(0,
						coursewareFile.getEntranceName()).start();
				break;
			}
		}
	};

	// Returns the row of fileTypes that holds curFileType, ignoring case: "MP4" gives 0, "pptx" 4,
	// "json" 5. An unknown or null type gives -1, which doLearning handles in its default branch.
	private int coursewareFileShowType() {
		for (int i = 0; i < fileTypes.length; i++) {
			for (int j = 0; j < fileTypes[i].length; j++) {
				if (fileTypes[i][j].equalsIgnoreCase(curFileType)) {
					return i;
				}
			}
		}
		return -1;
	}

	// Passed to the note and question adapters. It scans every file of every courseware for the
	// given entrance name, without stopping at a match, and opens each match with the bookmark
	// text as start position.
	private IBookmark bookmark = new IBookmark() {
		@Override
		public void bookmark(String fileName, String bookmarkContent) {
			if (coursewareBeans != null) {
				for (int i = 0, len = coursewareBeans.size(); i < len; i++) {
					List<CoursewareFile> coursewareFiles = coursewareBeans
							.get(i).getCoursewareFiles();
					for (int j = 0, flen = coursewareFiles.size(); j < flen; j++) {
						CoursewareFile coursewareFile = coursewareFiles.get(j);
						if (fileName.equals(coursewareFile.getEntranceName())) {
							currentCoursewareBean = coursewareBeans.get(i);
							curCoursewarePos = i;
							curCoursewarefilePos = j;
							doLearning(coursewareFile, bookmarkContent);
						}
					}
				}
			}
		}
	};

	/**
	 * 监听右上角弹出列表点击事件
	 */
	private CourseListPopupWindow.OnPopuItemClickListener onPopuItemClickListener = new CourseListPopupWindow.OnPopuItemClickListener() {
		@Override
		public void onItemClick(CourseListPopupWindow popupWindow, int tag) {
			switch (tag) {
			case R.id.iv_course_note:
				if (coursePopupWindow == null) {
					coursePopupWindow = new CoursePopupWindow(mContext,
							CourseLearningActivity.this, cancel);
				}
				if (mVideoView != null
						&& coursewareFileShowType() == 0) {
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
					}
					// For example, 3725000 ms gives 3725 s, which formats as 01:02:05 (3725 / 3600
					// = 1, (3725 / 60) % 60 = 2, 3725 % 60 = 5).
					int seconds = (int) (mVideoView.getCurrentPosition() / 1000);
					int s = seconds % 60;
					int m = (seconds / 60) % 60;
					int h = (seconds / 3600);
					String position = String.format(Locale.getDefault(),
							"%02d:%02d:%02d", h, m, s);
					curStudyPos = position;
				} else {
					curStudyPos = "--:--:--";
				}
				coursePopupWindow.writeNotes(
						curStudyPos,
						currentCoursewareBean.getCoursewareFiles()
								.get(curCoursewarefilePos).getEntranceName());
				if (!coursePopupWindow.isShowing()) {
					coursePopupWindow.showAtLocation(
							(View) findViewById(R.id.rl_course_learning),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				new Timer().schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) coursePopupWindow.et_course_content
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(
								coursePopupWindow.et_course_content, 0);
					}
				}, 180);
				switchToNotesView(false);
				curViewType = 5;
				break;
			case R.id.iv_course_comment:
				if (mVideoView != null
						&& coursewareFileShowType() == 0) {
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
					}
				}
				if (coursePopupWindow == null) {
					coursePopupWindow = new CoursePopupWindow(mContext,
							CourseLearningActivity.this, cancel);
				}
				coursePopupWindow.writeComments();
				if (!coursePopupWindow.isShowing()) {
					coursePopupWindow.showAtLocation(
							(View) findViewById(R.id.rl_course_learning),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				new Timer().schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) coursePopupWindow.et_course_content
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(
								coursePopupWindow.et_course_content, 0);
					}
				}, 180);
				switchToCommentsView(false);
				curViewType = 6;
				break;
			case R.id.iv_course_ask:
				if (coursePopupWindow == null) {
					coursePopupWindow = new CoursePopupWindow(mContext,
							CourseLearningActivity.this, cancel);
				}
				if (mVideoView != null
						&& coursewareFileShowType() == 0) {
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
					}
					int seconds = (int) (mVideoView.getCurrentPosition() / 1000);
					int s = seconds % 60;
					int m = (seconds / 60) % 60;
					int h = (seconds / 3600);
					String position = String.format(Locale.getDefault(),
							"%02d:%02d:%02d", h, m, s);
					curStudyPos = position;
				} else {
					curStudyPos = "--:--:--";
				}
				coursePopupWindow.writeAsks(
						curStudyPos,
						currentCoursewareBean.getCoursewareFiles()
								.get(curCoursewarefilePos).getEntranceName());
				if (!coursePopupWindow.isShowing()) {
					coursePopupWindow.showAtLocation(
							(View) findViewById(R.id.rl_course_learning),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				new Timer().schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) coursePopupWindow.et_course_content
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(
								coursePopupWindow.et_course_content, 0);
					}
				}, 180);
				switchToAsksView(false);
				curViewType = 7;
				break;
			}
		}
	};

	// The study time is posted to the server only for sessions of at least 10 s; for example 8 s
	// is not posted. The local progress record is updated either way. The success path reaches
	// handler case -1 with arg1 2, which broadcasts the times.
	@SuppressLint("SimpleDateFormat")
	private class SaveCourseRecordTask extends Thread {

		private long beginTime;
		private long endTime;
		private String coursePosition;

		public SaveCourseRecordTask(long beginTime, long endTime,
				String coursePosition) {
			this.beginTime = beginTime;
			this.endTime = endTime;
			this.coursePosition = coursePosition;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = -1;
			try {
				if (beginTime > 0 && endTime > beginTime) {
					if (endTime - beginTime >= 10 * 1000) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						CourseSaveRecordTask.CourseSaveRecordResponse response = new CourseSaveRecordTask()
								.request(serviceUrl, userUid, lesson_uid,
										sdf.format(new Date(beginTime)),
										sdf.format(new Date(endTime)), trainUid);
						if (response != null && response.isOk()) {
							Bundle bundle = new Bundle();
							bundle.putLong("endTime", endTime);
							bundle.putLong("beginTime", beginTime);
							bundle.putString("lessonUid", lesson_uid);
							msg.setData(bundle);
							msg.arg1 = 2;
							String saveRecordMsg = response.getMsg();
							msg.obj = TextUtils.isEmpty(saveRecordMsg) ? "学习记录保存成功"
									: saveRecordMsg;
							mHandler.sendMessage(msg);
						} else {
							String errorMsg = "学习记录保存失败";
							msg.arg1 = 0;
							if (response != null
									&& !TextUtils.isEmpty(response.getErrorMsg())) {
								errorMsg = response.getErrorMsg();
							}
							msg.obj = errorMsg;
							mHandler.sendMessage(msg);
						}
					}
					List<CoursewareFile> coursewareFiles = currentCoursewareBean
							.getCoursewareFiles();
					int fileNum = coursewareFiles.size();
					if (coursewareFiles != null
							&& fileNum > 0
							&& courseRecordBeanDaoImpl != null) {
						// After the last file of the last courseware is played to the end (video,
						// empty position), the stored record is deleted, so the next visit starts
						// at the beginning. Otherwise the current courseware, file and position
						// are written as one record per user and lesson.
						if (curCoursewarePos == coursewareBeans.size() - 1
								&& fileNum == curCoursewarefilePos + 1
								&& coursewareFileShowType() == 0
								&& TextUtils.isEmpty(coursePosition)) {
							courseRecordBeanDaoImpl
									.deleteByCondition(
											"user_uid=? AND lesson_uid=?",
											new String[] { userUid,
													lesson_uid });
						} else {
							ContentValues cv = new ContentValues();
							cv.put("user_uid", userUid);
							cv.put("lesson_uid", lesson_uid);
							cv.put("courseware_hash",
									currentCoursewareBean
											.getCoursewareHash());
							cv.put("coursewarefile_name", coursewareFiles
									.get(curCoursewarefilePos)
									.getEntranceName());
							cv.put("course_position", coursePosition);
							courseRecordBeanDaoImpl
									.insertOrUpdate(
											"user_uid=? AND lesson_uid=?",
											new String[] { userUid,
													lesson_uid }, cv);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = "保存记录失败";
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
			}
		}
	}

	// Offline path. Cached player arguments for the lesson are resolved with the same parser as
	// the local-server path. Failure posts -1 with arg1 1, which closes the screen.
	private class getOfflineCourse extends Thread {
		@Override
		public void run() {
			String arg = VCache.getOfflineDown(mContext, lesson_uid);
			Message msg = Message.obtain();
			if (!TextUtils.isEmpty(arg)) {
				List<CoursewareBean> coursewareBeans = CourseLocalServerHttpTask
						.getCoursewareBeans(mContext, arg);
				if (coursewareBeans != null && !coursewareBeans.isEmpty()) {
					msg.what = 0;
					msg.obj = coursewareBeans;
					mHandler.sendMessage(msg);
				} else {
					msg.what = -1;
					msg.arg1 = 1;
					msg.obj = "课件获取失败，请检查客户端与服务器之间的网络是否通畅。";
					mHandler.sendMessage(msg);
				}
			} else {
				msg.what = -1;
				msg.arg1 = 1;
				msg.obj = "课件获取失败，请检查客户端与服务器之间的网络是否通畅。";
				mHandler.sendMessage(msg);
			}

		}
	}
}
