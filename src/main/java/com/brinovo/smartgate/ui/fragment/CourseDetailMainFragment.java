/*
 * Shows one course's details and lets the user cache the course offline or remove that cache.
 * Background threads fetch the details and check or change the cache state. Each thread posts a
 * Message to handleUiMessage on the UI thread, which is the only place views are updated. Taps are
 * handled in onClick, which either opens another activity or asks the host activity, through
 * OnCourseDetailListener, to swap in a panel. The loaded CourseDetailBean is kept in the fragment
 * arguments, so it outlives a destroyed view.
 */
package com.brinovo.smartgate.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.CourseDownDaoImpl;
import com.brinovo.smartgate.entity.CourseBean;
import com.brinovo.smartgate.entity.CourseDetailBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseFragment;
import com.brinovo.smartgate.imagedownload.utils.NetWorkUtil;
import com.brinovo.smartgate.network.httptask.CourseDetailTask;
import com.brinovo.smartgate.network.httptask.CourseLocalServerHttpTask;
import com.brinovo.smartgate.network.httptask.CoursePlayerArgsTask;
import com.brinovo.smartgate.ui.activity.CourseLearningActivity;
import com.brinovo.smartgate.ui.activity.ExamAndWorkActivity;
import com.brinovo.smartgate.ui.activity.ForumDetailActivity;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.utils.SmartPlayer;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.RankingView;
import com.brinovo.smartgate.widget.SToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for every action view, so all taps meet in onClick and branch on
 * the view id.
 */
public class CourseDetailMainFragment extends BaseFragment implements
		OnClickListener {
	// UI消息类型
	private static final int MSG_ERROR = -1;
	/**
	 * Sent with the loaded CourseDetailBean in obj; handling it fills every detail view and passes
	 * the title to the host.
	 */
	private static final int MESSAGE_SUCESS = 0;
	/**
	 * arg1 carries the cache state: 1 when the lesson is in the download list or was just cached,
	 * 0 when it is not or was just removed.
	 */
	private static final int MESSAGE_CACHE_RESULT = 1;
	/**
	 * Posted by FilterReceiver; its data bundle holds lessonUid and endTime in milliseconds.
	 */
	private static final int UPDATE_PROCESS_INFO = 2;

	private View view;
	private ImageView iv_course_thumbnail;
	private RankingView rv_course_rate;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	private TextView tv_learning_sum;
	private TextView tv_course_credit;
	private TextView tv_course_hours;
	private TextView tv_course_endtime;
	private TextView iv_download_course;
	private TextView iv_learn_course;
	private TextView tv_introduction;
	private RelativeLayout rl_catalog;
	private RelativeLayout rl_test;
	private RelativeLayout rl_note;
	private RelativeLayout rl_comment;
	private RelativeLayout rl_forum;
	private RelativeLayout rl_faq;
	private View lay_course_item;
	private FilterReceiver receiver;
	/**
	 * Mirrors arg1 of the last MESSAGE_CACHE_RESULT; onClick reads it to choose caching (0) or
	 * removal (1).
	 */
	private int cached = 0;

	/**
	 * lessonUid, trainUid, lessonType and electiveLessonStatus come from the arguments in initData
	 * and are passed as they are to the detail request.
	 */
	private String lessonUid;
	private String lesson_introduction;
	/**
	 * Null until GetDataTask succeeds or restoreDataFromArguments runs; while online, onClick
	 * ignores every tap until it is set.
	 */
	private CourseDetailBean courseDetailBean;
	private String electiveLessonStatus;
	private String lessonType;
	private ProgressDialog dialog;
	private String lessonName;
	private String topicCon;
	private String creator;
	private String creator_user_uid;
	private String trainUid;
	/**
	 * Taken from the bean on success and read again when the test entry is tapped; an empty value
	 * keeps the exam screen from opening.
	 */
	private String train_lessonUid;
	/**
	 * Loading dialog shown only when a detail request starts; MESSAGE_SUCESS or MSG_ERROR with
	 * arg1 0 dismisses it.
	 */
	private ProgressDialog mDialog;

	/**
	 * Implemented by the host activity, which shows the panel named by viewTag; the bundle carries
	 * the ids that panel needs, or the course title for TITLE.
	 */
	public interface OnCourseDetailListener {

		public static final int TITLE = 0;

		public static final int INTRO = 1;

		public static final int CATALOG = 2;

		public static final int NOTE = 3;

		public static final int COMMENT = 4;

		public static final int FAQ = 5;

		public void switchView(int viewTag, Bundle bundle);

	}

	/**
	 * Assigned in onAttach and used with no null check, so switchView calls need the fragment
	 * attached.
	 */
	private OnCourseDetailListener mCallback;

	// 被选中的View的颜色变化
	private int mCurrentSelectedID = -1;
	private int colorTransparent;
	private int colorDark;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, because initData sets visibility on the views looked
		// up there.
		view = inflater
				.inflate(R.layout.course_detail_main_fragment, container, false);
		initView(view);
		initData();
		initListener();
		return view;
	}

	private void initView(View v) {
		iv_course_thumbnail = (ImageView) v
				.findViewById(R.id.iv_course_thumbnail);
		rv_course_rate = (RankingView) v.findViewById(R.id.rv_course_rate);
		tv_learning_sum = (TextView) v.findViewById(R.id.tv_learning_sum);
		tv_course_credit = (TextView) v.findViewById(R.id.tv_course_credit);
		tv_course_hours = (TextView) v.findViewById(R.id.tv_course_hours);
		tv_course_endtime = (TextView) v.findViewById(R.id.tv_course_endtime);
		iv_download_course = (TextView) v.findViewById(R.id.iv_download_course);
		iv_learn_course = (TextView) v.findViewById(R.id.iv_learn_course);
		tv_introduction = (TextView) v.findViewById(R.id.tv_introduction);
		rl_catalog = (RelativeLayout) v.findViewById(R.id.rl_catalog);
		rl_test = (RelativeLayout) v.findViewById(R.id.rl_test);
		rl_note = (RelativeLayout) v.findViewById(R.id.rl_note);
		rl_comment = (RelativeLayout) v.findViewById(R.id.rl_comment);
		rl_forum = (RelativeLayout) v.findViewById(R.id.rl_forum);
		rl_faq = (RelativeLayout) v.findViewById(R.id.rl_faq);
		lay_course_item = v.findViewById(R.id.lay_course_item);
		// Stays disabled until MESSAGE_SUCESS enables it, so it is inactive offline and while the
		// request is pending.
		lay_course_item.setEnabled(false);

		// Background colors for changeItemBg: transparent for the item losing selection, the dark
		// gray resource for the selected one.
		colorTransparent = 0x00000000;
		colorDark = getResources().getColor(R.color.gray_bg_dark);
	}

	private void initData() {
		// Expects non-null arguments; the keys read here are set by whoever creates the fragment.
		Bundle bundle = getArguments();
		lessonUid = bundle.getString("lessonUid");
		trainUid = bundle.getString("trainUid");
		lessonType = bundle.getString("lessonType");
		electiveLessonStatus = bundle.getString("electiveLessonStatus");
		// Buttons are hidden only for a non-empty status other than the enrolled value; an empty
		// or missing status keeps them visible.
		if (!TextUtils.isEmpty(electiveLessonStatus)
				&& !"已选修".equals(electiveLessonStatus)) {
			iv_download_course.setVisibility(View.GONE);
			iv_learn_course.setVisibility(View.GONE);
		} else {
			iv_download_course.setVisibility(View.VISIBLE);
			iv_learn_course.setVisibility(View.VISIBLE);
		}
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner
				.getOptions(R.drawable.study_snapshot);
		// Registered here and unregistered in onDestroyView, so these two calls must stay paired.
		receiver = new FilterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("updateCourseInfo");
		getActivity().registerReceiver(receiver, filter);
		(new GetCacheResultTask()).start();
		// The cache check above runs even offline; only the detail fetch and its modal dialog need
		// the network.
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			(new GetDataTask()).start();
			mDialog = ProgressDialog.show(getActivity(), "", "加载中");
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
		}
	}

	private void initListener() {
		iv_download_course.setOnClickListener(this);
		iv_learn_course.setOnClickListener(this);
		rl_catalog.setOnClickListener(this);
		rl_test.setOnClickListener(this);
		rl_note.setOnClickListener(this);
		rl_comment.setOnClickListener(this);
		rl_forum.setOnClickListener(this);
		rl_faq.setOnClickListener(this);
		tv_introduction.setOnClickListener(this);
	}

	/**
	 * Works out whether this lesson is already in the offline download list.
	 */
	private class GetCacheResultTask extends Thread {

		@Override
		public void run() {
			// Runs on a worker thread and hands its answer to the UI thread through sendUiMessage,
			// since views may only be touched there.
			List<Map<String, Object>> data = SmartPlayer
					.getDownLoadData(getActivity());
			Message msg = Message.obtain();
			msg.what = MESSAGE_CACHE_RESULT;
			msg.arg1 = 0;
			if (data != null) {
				int size = data.size();
				for (int i = 0; i < size; i++) {
					Map<String, Object> map = data.get(i);
					// The match ignores case; a matching entry with progress at or above zero
					// marks the lesson as cached, so 0.0 counts and a negative value does not.
					if (lessonUid.equalsIgnoreCase((String) map
							.get("lessonUID"))) {
						Float progress = (Float) map
								.get("downlaodProgress");
						if (progress >= 0.0f) {
							msg.arg1 = 1;
						}
					}
				}
			}
			sendUiMessage(msg);

		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_ERROR:
			if (!isAdded()) {
				break;
			}
			String msg_err = (String) msg.obj;
			if (!TextUtils.isEmpty(msg_err)) {
				SToast.makeText(getActivity(), msg_err, Toast.LENGTH_SHORT).show();
			}
			// arg1 selects the cleanup: 0 comes from the detail request, so the dialog is closed;
			// 1 comes from the cache tasks, which disabled the download button.
			int optionCode = msg.arg1;
			switch (optionCode) {
			case 0:
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case 1:
				iv_download_course.setEnabled(true);
				break;

			default:
				break;
			}
			break;
		case MESSAGE_SUCESS:
			if(mDialog!=null&&mDialog.isShowing()){
				mDialog.dismiss();
			}
			lay_course_item.setEnabled(true);
			// Stored here because onClick and saveData2Arguments read this field later.
			courseDetailBean = (CourseDetailBean) msg.obj;
			train_lessonUid = courseDetailBean.getTrain_lesson_uid();
			String lesson_ImageUrl = courseDetailBean.getLesson_ImageUrl();
			lessonName = courseDetailBean.getLesson_name();
			topicCon = courseDetailBean.getLesson_introduction();
			creator = courseDetailBean.getCreator();
			creator_user_uid = courseDetailBean.getCreator_user_uid();
			if (!TextUtils.isEmpty(lesson_ImageUrl)) {
				imgLoader.displayImage(lesson_ImageUrl, iv_course_thumbnail,
						options, null);
			}
			rv_course_rate.setRanking(courseDetailBean.getLesson_EvalLevel());
			// For a count of 125 the text is the digits followed by a three-character suffix;
			// digits 0 to 3 get the dark color and 3 to 6 the light one.
			String learning_sum = String.valueOf(courseDetailBean
					.getStudy_count());
			SpannableString ss = new SpannableString(learning_sum + "人在学");
			int len = learning_sum.length();
			ss.setSpan(new ForegroundColorSpan(
					0xFF4B4B4B), 0, len,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(
					0xFFA5A5A5), len, len + 3,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_learning_sum.setText(ss);
			tv_course_credit.setText(courseDetailBean.getLesson_integral()
					+ "分");
			// Lesson hours become minutes rounded half up to two places: "1.5" gives 90.0, and
			// "0.1" gives 6.000000000000001, rounded to 6.0.
			BigDecimal bg = new BigDecimal(
					Double.parseDouble(courseDetailBean.getLesson_hour()) * 60);
			double credit = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			tv_course_hours.setText(credit + "分钟");
			// Shows the end time relative to now, as worked out by compareDates.
			tv_course_endtime.setText(compareDates(courseDetailBean
					.getAttendEndTime()));
			lesson_introduction = courseDetailBean.getLesson_introduction();
			if (!TextUtils.isEmpty(lesson_introduction)) {
				tv_introduction.setText(lesson_introduction);
				tv_introduction.setVisibility(View.VISIBLE);
			} else {
				tv_introduction.setVisibility(View.GONE);
			}
			Bundle courseTitleBundle = new Bundle();
			courseTitleBundle.putString("courseTitle",
					courseDetailBean.getLesson_name());
			// Passes the course title to the host activity.
			mCallback.switchView(OnCourseDetailListener.TITLE,
					courseTitleBundle);
			break;

		case MESSAGE_CACHE_RESULT:
			// Any value other than 0 or 1 leaves the label as it was, but the button is still
			// enabled again.
			cached = msg.arg1;
			switch (cached) {
			case 0:
				iv_download_course.setText("缓存课程");
				break;
			case 1:
				iv_download_course.setText("移除缓存");
				break;
			}

			iv_download_course.setEnabled(true);
			break;
		case UPDATE_PROCESS_INFO:
			Bundle data = msg.getData();
			String lessonUid = data.getString("lessonUid");
			// Applied only when the broadcast names the loaded lesson; the pattern matches the one
			// compareDates parses, so the millisecond value converts back correctly.
			if (!TextUtils.isEmpty(lessonUid) && courseDetailBean != null
					&& lessonUid
							.equalsIgnoreCase(courseDetailBean.getLesson_uid())) {
				long endTime = data.getLong("endTime");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				tv_course_endtime.setText(compareDates(sdf.format(new Date(
						endTime))));
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Offline, the only action allowed is removing an existing cache; every other tap shows
		// the no-network toast.
		if(!NetWorkUtil.isNetworkAvailable(getActivity())){
			if (v.getId() == R.id.iv_download_course && cached == 1) {
				(new Thread(new removeDownTask())).start();
			} else {
				Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_LONG).show();
			}
		}else{
			// Online, taps do nothing until the course details have loaded.
			if (courseDetailBean != null) {
				int id = v.getId();

				if (id == R.id.iv_download_course) {
					if(!NetWorkUtil.isNetworkAvailable(getActivity())){
						if (cached == 1) {
							(new Thread(new removeDownTask())).start();
						} else {
							Toast.makeText(getActivity(), "无网络!", Toast.LENGTH_LONG).show();
						}
					}else{
						String trainUid = courseDetailBean.getTrain_uid();
						// Caching and removal both need the train uid from the loaded details;
						// without it the tap is dropped.
						if (TextUtils.isEmpty(trainUid)) {
							return;
						}
						// Disabled until a MESSAGE_CACHE_RESULT or MSG_ERROR with arg1 1 enables
						// it again, so a second tap cannot start a second task.
						iv_download_course.setEnabled(false);
						// Option 1 caches the course; option 6 removes an existing cache.
						switch (cached) {
						case 0:
							new Thread(new DownLoadTask(1, lessonUid, trainUid))
									.start();
							break;
						case 1:
							new Thread(new DownLoadTask(6,lessonUid,trainUid)).start();
							break;
						}
					}
				} else if (id == R.id.iv_learn_course) {
					Intent intent = new Intent(getActivity(),
							CourseLearningActivity.class);
					intent.putExtra("lesson_uid", lessonUid);
					// With a non-empty elective status the train uid comes from the loaded
					// details, otherwise from the arguments; the catalog, note and FAQ panels
					// choose it the same way.
					if(!TextUtils.isEmpty(electiveLessonStatus)){
						intent.putExtra("train_uid", courseDetailBean.getTrain_uid());
					}else{
						intent.putExtra("train_uid", trainUid);
					}
					startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					// Every remaining id is highlighted, including test and forum, which open
					// activities rather than panels.
					changeItemBg(id);
					switch (id) {
					case R.id.tv_introduction:
						if (!TextUtils.isEmpty(lesson_introduction)) {
							bundle.putString("lessonIntroduction",
									lesson_introduction);
							mCallback.switchView(
									OnCourseDetailListener.INTRO, bundle);
						}
						break;
					case R.id.rl_catalog:
						bundle.putString("lessonUid", lessonUid);
						if(!TextUtils.isEmpty(electiveLessonStatus)){
							bundle.putString("trainUid", courseDetailBean.getTrain_uid());
						}else{
							bundle.putString("trainUid", trainUid);
						}
						mCallback.switchView(
								OnCourseDetailListener.CATALOG, bundle);
						break;
					case R.id.rl_test:
						final Intent intent = new Intent(getActivity(),
								ExamAndWorkActivity.class);
						intent.putExtra("lessonUid", lessonUid);
						// Read from the bean again so the check uses the loaded value.
						train_lessonUid = courseDetailBean
								.getTrain_lesson_uid();
						if(!TextUtils.isEmpty(train_lessonUid)){
							intent.putExtra("trainLessonUid", train_lessonUid);
							startActivity(intent);
						}else{
							SToast.makeText(getActivity(), "选修后可用", Toast.LENGTH_SHORT).show();
						}
						break;
					case R.id.rl_note:
						bundle.putString("lessonUid", lessonUid);
						if(!TextUtils.isEmpty(electiveLessonStatus)){
							bundle.putString("trainUid", courseDetailBean.getTrain_uid());
						}else{
							bundle.putString("trainUid", trainUid);
						}
						mCallback.switchView(OnCourseDetailListener.NOTE,
								bundle);
						break;
					case R.id.rl_comment:
						bundle.putString("lessonUid", lessonUid);
						mCallback.switchView(
								OnCourseDetailListener.COMMENT, bundle);
						break;
					case R.id.rl_faq:
						bundle.putString("lessonUid", lessonUid);
						if(!TextUtils.isEmpty(electiveLessonStatus)){
							bundle.putString("trainUid", courseDetailBean.getTrain_uid());
						}else{
							bundle.putString("trainUid", trainUid);
						}
						mCallback.switchView(OnCourseDetailListener.FAQ,
								bundle);
						break;
					case R.id.rl_forum:
						Intent intentLessonToJS = new Intent(getActivity(),
								ForumDetailActivity.class);
						intentLessonToJS.putExtra("lessonUid", lessonUid);
						intentLessonToJS.putExtra("lessonName", lessonName);
						intentLessonToJS.putExtra("topicCon", topicCon);
						intentLessonToJS.putExtra("creator", creator);
						intentLessonToJS.putExtra("creatorUserUid",
								creator_user_uid);
						startActivity(intentLessonToJS);
						break;
					}
				}

			}
		}
		
	}

	/**
	 * 改变被点击item的背景色
	 * 
	 * @param id
	 *            当前被选中的view的id
	 */
	private void changeItemBg(int id) {
		// Only one item is highlighted at a time; -1 means none yet, and tapping the highlighted
		// item again changes nothing.
		if (id != mCurrentSelectedID) {
			if (mCurrentSelectedID != -1) {
				view.findViewById(mCurrentSelectedID).setBackgroundColor(
						colorTransparent);
			}
			view.findViewById(id).setBackgroundColor(colorDark);
			mCurrentSelectedID = id;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 在这里恢复数据
		if (isRestoreDataFromArguments()) {
			restoreDataFromArguments();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the bean in the arguments so it survives recreation.
		saveData2Arguments();
	}

	@Override
	public void onDestroyView() {
		// Unregisters the receiver registered in initData, then saves the bean so onStart can
		// restore it when the view is rebuilt.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
		saveData2Arguments();
	}

	/**
	 * True only when the arguments exist and hold a non-null bean under the shared key.
	 */
	public boolean isRestoreDataFromArguments() {
		boolean isSuccess = false;
		if (getArguments() != null) {
			CourseDetailBean t = (CourseDetailBean) getArguments()
					.getSerializable("COURSE_DETAIL_BEAN");
			if (t != null) {
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * 数据保存到Arguments中，data销毁后重启恢复
	 */
	public void saveData2Arguments() {
		Bundle bundle = getArguments();
		// Stores whatever is loaded, null included; a stored null makes isRestoreDataFromArguments
		// return false.
		bundle.putSerializable("COURSE_DETAIL_BEAN", courseDetailBean);
	}

	/**
	 * 从Arguments中恢复数据
	 */
	public void restoreDataFromArguments() {
		if (isRestoreDataFromArguments()) {
			courseDetailBean = (CourseDetailBean) getArguments()
					.getSerializable("COURSE_DETAIL_BEAN");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnCourseDetailListener; otherwise attaching fails
			// with a ClassCastException.
			mCallback = (OnCourseDetailListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	private class FilterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("updateCourseInfo".equals(action)) {
				Message message = Message.obtain();
				message.what = UPDATE_PROCESS_INFO;
				message.setData(intent.getBundleExtra("progress"));
				// Forwards the progress bundle to the UI thread after 100 ms; handleUiMessage
				// applies it only when it names the loaded lesson.
				sendUiMessageDelayed(message, 100);
			}

		}

	}

	/**
	 * Formats an end time as a relative phrase using the coarsest unit that is not zero: years of
	 * 365 days, then months of 30 days, days, hours and minutes.
	 */
	public String compareDates(final String end) {
		String currentTime = "--:--:--";
		try {
			if (!TextUtils.isEmpty(end)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date endDate = sdf.parse(end);
				Date current = new Date();
				// Positive when the end time is past: an end time three days ago gives about
				// 259,200,000 ms, so the year and month parts are 0 and the result is 3 with the
				// "ago" suffix.
				long diffMillis = current.getTime() - endDate.getTime();
				// Integer division truncates toward zero, so 400 days ahead gives -1 year and the
				// "later" suffix with 1, and under a minute either way gives the "just now" text.
				int differYear = (int) (diffMillis / (365L * 24 * 60 * 60 * 1000));
				if (differYear > 0) {
					currentTime = differYear + "年前";
				} else if (differYear < 0) {
					currentTime = -differYear + "年后";
				} else {
					int differMonth = (int) (diffMillis / (30L * 24 * 60 * 60 * 1000));
					if (differMonth > 0) {
						currentTime = differMonth + "月前";
					} else if (differMonth < 0) {
						currentTime = -differMonth + "月后";
					} else {
						int differDate = (int) (diffMillis / (24L * 60 * 60 * 1000));
						if (differDate > 0) {
							currentTime = differDate + "天前";
						} else if (differDate < 0) {
							currentTime = -differDate + "天后";
						} else {
							int differHours = (int) (diffMillis / (60L * 60 * 1000));
							if (differHours > 0) {
								currentTime = differHours + "小时前";
							} else if (differHours < 0) {
								currentTime = -differHours + "小时后";
							} else {
								int differMinute = (int) (diffMillis / (60L * 1000));
								if (differMinute > 0) {
									currentTime = differMinute + "分钟前";
								} else if (differMinute < 0) {
									currentTime = -differMinute + "分钟后";
								} else {
									currentTime = "刚刚";
								}
							}
						}

					}
				}
			}
		} catch (ParseException e) {
			// On a parse failure, or for an empty input, the "--:--:--" placeholder is returned.
			e.printStackTrace();
		}
		return currentTime;
	}

	private class removeDownTask implements Runnable {

		@Override
		public void run() {
			// Removes a cache offline, using the player arguments that DownLoadTask stored for
			// this lesson.
			VUser vuser = VCache.getCacheUser(getActivity());
			String uid = vuser.getUid();
			String courseTaskStr = VCache.getOfflineDown(getActivity(),
					lessonUid);
			Message msg = Message.obtain();
			// Only a lesson with stored arguments can be removed; the stored value is sent with
			// option 6, then the cache entry and the database row are deleted.
			if (!TextUtils.isEmpty(courseTaskStr)) {
				CourseLocalServerHttpTask.preDownLoad(getActivity(),
						6,
						courseTaskStr);
				VCache.deleteOfflineDown(getActivity(), lessonUid);
				new CourseDownDaoImpl(getActivity()).deleteByCondition(uid,
						lessonUid);
				msg.what = MESSAGE_CACHE_RESULT;
				msg.arg1 = 0;
				sendUiMessage(msg);
			} else {
				msg.what = MSG_ERROR;
				msg.arg1 = 1;
				msg.obj = "删除缓存失败";
				sendUiMessage(msg);
			}
			// Ends with an option 3 call whether removal succeeded or not, as DownLoadTask does.
			CourseLocalServerHttpTask.preDownLoad(getActivity(),
					3);
		}
	}

	private class DownLoadTask implements Runnable {

		private int option;
		private String lessonUid;
		private String trainUid;

		public DownLoadTask(int option, String lessonUid, String trainUid) {
			this.option = option;
			this.lessonUid = lessonUid;
			this.trainUid = trainUid;
		}

		@Override
		public void run() {
			// Fetches the player arguments for the lesson, then caches it (option 1) or removes
			// its cache (option 6).
			VUser vuser = VCache.getCacheUser(getActivity());
			String uid = vuser.getUid();
			String url = vuser.getServiceUrl();
			CoursePlayerArgsTask.CoursePlayerArgsResponse coursePlayerArgsResponse = (new CoursePlayerArgsTask())
					.request(url, uid, lessonUid, trainUid);
			Message msg = Message.obtain();
			if (coursePlayerArgsResponse != null
					&& coursePlayerArgsResponse.isOk()) {
				String smartArgs = coursePlayerArgsResponse.getSmartArgs();
				if (!TextUtils.isEmpty(smartArgs)) {
					// Only a non-empty argument string is passed on; an empty one is reported as a
					// failure.
					CourseLocalServerHttpTask.preDownLoad(getActivity(),
							this.option, smartArgs);
					// On caching, a download record is built from the loaded details, and the
					// argument string is saved under the lesson uid so removeDownTask can use it
					// offline.
					if(this.option == 1 && courseDetailBean != null){
						CourseBean courseBean = new CourseBean();
						courseBean.setTrain_uid(this.trainUid);
						courseBean.setLesson_name(courseDetailBean.getLesson_name());
						courseBean.setLesson_uid(this.lessonUid);
						courseBean.setLesson_hour(courseDetailBean.getLesson_hour());
						courseBean.setLesson_integral(courseDetailBean.getLesson_integral());
						courseBean.setStudyProgress(0);
						courseBean.setEndTime(courseDetailBean.getEnd_time());
						courseBean.setLessonImageUrl(courseDetailBean.getLesson_ImageUrl());
						courseBean.setTrainTypeCode(courseDetailBean.getTrain_type_code());
						(new CourseDownDaoImpl(getActivity())).inSert(courseBean, uid);
						VCache.setOfflineDown(getActivity(), smartArgs,
								this.lessonUid);
					}else if(this.option != 1){
						(new CourseDownDaoImpl(getActivity())).deleteByCondition(uid, this.lessonUid);
						// On removal, both the database row and the saved arguments are deleted.
						VCache.deleteOfflineDown(getActivity(), this.lessonUid);
					}
					msg.what = MESSAGE_CACHE_RESULT;
					// Reports 1 after caching and 0 after removal, and MESSAGE_CACHE_RESULT
					// updates the label to match.
					msg.arg1 = this.option == 1 ? 1
							: 0;
					sendUiMessage(msg);
				} else {
					msg.what = MSG_ERROR;
					msg.arg1 = 1;
					msg.obj = this.option == 1 ? "课程缓存失败"
							: "删除缓存失败";
					sendUiMessage(msg);
				}
			} else {
				msg.what = MSG_ERROR;
				msg.arg1 = 1;
				msg.obj = this.option == 1 ? "课程缓存失败"
						: "删除缓存失败";
				sendUiMessage(msg);
			}
			// Ends with an option 3 call on every path, success or failure.
			CourseLocalServerHttpTask.preDownLoad(getActivity(),
					3);
		}

	}

	private class GetDataTask extends Thread {

		@Override
		public void run() {
			// If no user is cached, no message is sent.
			VUser vuser = VCache.getCacheUser(getActivity());
			if (vuser != null) {
				Message msg = Message.obtain();
				CourseDetailTask.CourseDetailResponse response = null;

				String url = vuser.getServiceUrl();
				String userUid = vuser.getUid();
				response = (new CourseDetailTask()).request(url, userUid,
						lessonUid, trainUid, electiveLessonStatus, lessonType);

				// An OK response with no bean is an error too; it shows the server message, or a
				// default text when that is empty.
				if (response != null && response.isOk()) {
					CourseDetailBean courseDetailBean = response
							.getCourseDetailBean();
					if (courseDetailBean == null) {
						msg.what = MSG_ERROR;
						msg.arg1 = 0;
						String msgStr = response.getMsg();
						if (TextUtils.isEmpty(msgStr)) {
							msgStr = "没有相关课程详情";
						}
						msg.obj = msgStr;
						sendUiMessage(msg);
					} else {
						msg.obj = courseDetailBean;
						msg.what = MESSAGE_SUCESS;
						sendUiMessage(msg);
					}
				} else {
					msg.what = MSG_ERROR;
					msg.arg1 = 0;
					// Uses the response's error text when one is present, otherwise a generic
					// failure text; arg1 0 closes the loading dialog.
					msg.obj = response != null
							&& !TextUtils.isEmpty(response.getErrorMsg()) ? response
							.getErrorMsg() : "获取课程详情失败";
					sendUiMessage(msg);
				}
			}
		}

	}

}
