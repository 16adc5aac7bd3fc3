/*
 * Shows one forum topic and lets the user reply to it. initData reads the intent extras and starts
 * one of two loading tasks; a non-empty lessonUid selects the lesson path. The loaded
 * TopicDetialBean becomes the list header, with the HTML body in a WebView, and its replies feed a
 * TopicAdapter. A picture taken with the camera or picked from the album is compressed into one
 * temp file, and its path is kept as the tag of iv_photoView. The reply tasks need topicDetialBean
 * and topicAdapter from the load step, and after a successful post they append a locally built
 * reply row.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.SAsyncTask;
import com.brinovo.smartgate.adapter.TopicAdapter;
import com.brinovo.smartgate.entity.ReplayDetialBean;
import com.brinovo.smartgate.entity.TopicDetialBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.model.ComMode;
import com.brinovo.smartgate.model.ForumModel;
import com.brinovo.smartgate.utils.FileUtils;
import com.brinovo.smartgate.utils.ImageUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.DrawableCenterTextView;
import com.brinovo.smartgate.view.ExpressionKeyBoard;
import com.brinovo.smartgate.view.MessageEditText;
import com.brinovo.smartgate.view.SelectPicPopupWindow;
import com.brinovo.smartgate.widget.SToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛详情
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "JavascriptInterface" })
public class ForumDetailActivity extends SherlockFragmentActivity implements OnClickListener{
	// forumUid and topicUid identify the topic on the plain forum path, and a non-empty lessonUid
	// switches both loading and replying to the lesson path; all four come from intent extras in
	// initData.
	private String forumUid,topicUid,lessonUid,lessonName;
	// replaycontent keeps the last sent text so onPostExecute can copy it into the new reply row
	// after the edit box is cleared; topicCon is only passed to the lesson lookup.
	private String replaycontent, topicCon;
	private TextView tv_send, tv_classname;
	private PullToRefreshListView plv_forum;
	private ListView listView;
	private DisplayImageOptions options;
	private ImageLoader imgLoader;
	private TopicAdapter topicAdapter;
	private VUser user;
	// iv_addpic and iv_imagechatModel are both looked up from R.id.iv_addpic, so they hold the
	// same view.
	private ImageView iv_addpic, iv_back, iv_search,iv_edit,iv_photoView,iv_takePhoto,iv_imagechatModel;
	private MessageEditText et_replaycontent;
	private ExpressionKeyBoard expression_layout;
	// 返回键
	private ImageView iv_commontitle_left, iv_commontitle_back;
	// 标题
	private TextView tv_commontitle_title;

	// itemsOnClick starts the album and camera requests; onActivityResult also maps both crop
	// codes to their own failure messages.
	private static final int REQUEST_CROP_FROM_APP = 0; // 从系统裁剪图片
	private static final int REQUEST_ALBUM_PICTURE = 1; // 从系统相册图片
	private static final int REQUEST_CAMERA_PCITURE = 2; // 从相机图片
	private static final int REQUEST_CROP_FROM_INTERNAL = 3; // 内部裁剪图片
	// A new popup is built on each tap of the photo view.
	private SelectPicPopupWindow menuWindow;
	private View messageOptionView;
	
	// Stays null until a load task returns a non-null bean; both reply tasks then skip the request
	// and return a null map, which shows no toast.
	private TopicDetialBean topicDetialBean = null;
	private DrawableCenterTextView tv_best;
	
	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed first, so it closes whichever button was pressed.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				try {
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its full picture to the fixed temp file, and
					// onActivityResult reads it back through the same getTempUri.
					it.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri(ForumDetailActivity.this));
					startActivityForResult(it, REQUEST_CAMERA_PCITURE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(ForumDetailActivity.this, R.string.camera_not_found, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_pick_photo:
				try {
					Intent it = new Intent(Intent.ACTION_PICK);
					// Limits the picker to image entries in the external media store.
					it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(it, REQUEST_ALBUM_PICTURE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(ForumDetailActivity.this, R.string.ablum_not_found, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_detail_activity);
		// The action bar and the views have to exist before initData, whose task callbacks use
		// listView, and before setListener, which binds them.
		intActionbarView();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		iv_takePhoto = (ImageView) findViewById(R.id.takePhoto);
		iv_photoView = (ImageView) findViewById(R.id.photoView);
		iv_photoView.setOnClickListener(this);
		// The edit and search icons of the shared layout are hidden on this screen.
		iv_edit.setVisibility(View.GONE);
		iv_search.setVisibility(View.GONE);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_takePhoto.setOnClickListener(this);
		tv_classname = (TextView) findViewById(R.id.tv_classname);
		tv_classname.setText("讨论区");
		tv_send = (TextView) findViewById(R.id.tv_send);
		iv_addpic = (ImageView) findViewById(R.id.iv_addpic);
		et_replaycontent = (MessageEditText) findViewById(R.id.et_sendmessage);
		plv_forum = (PullToRefreshListView) findViewById(R.id.plv_forum);
		// The header and adapter are set on the inner ListView, not on the pull-to-refresh
		// wrapper.
		listView = plv_forum.getRefreshableView();
		iv_imagechatModel = (ImageView) findViewById(R.id.iv_addpic);// 表情的弹出
		expression_layout = (ExpressionKeyBoard) findViewById(R.id.expression_layout);
	}

	private void initData() {
		forumUid = getIntent().getStringExtra("forumUid");
		lessonUid = getIntent().getStringExtra("lessonUid");
		lessonName = getIntent().getStringExtra("lessonName");
		topicCon = getIntent().getStringExtra("topicCon");
		topicUid = getIntent().getStringExtra("topicUid");
		user = VCache.getCacheUser(this);
		
		// If the lesson extra is non-empty, the topic is loaded through the lesson query;
		// otherwise it is loaded by topicUid.
		if(!TextUtils.isEmpty(lessonUid)){
			getDataTaskFromLesson();
		}else{
			getDataTask();
		}
	}
	
	private void getDataTaskFromLesson(){
		// Reads the page index and page size from params[1] and params[2]; the topic is located by
		// the topicCon and lessonUid fields rather than by params[0].
		new SAsyncTask<Object, Void, TopicDetialBean>(this, R.string.detail) {
			@Override
			protected TopicDetialBean doInBackground(FragmentActivity context,
					Object... params) throws Exception {
				VUser user = VCache.getCacheUser(ForumDetailActivity.this);
				int pageIndex = (Integer) params[1];
				int pNum = (Integer) params[2];
				// A fixed forum id that is passed to the lesson lookup.
				String formid = "2A9DF83A-B8A1-4B42-9063-35E6C7B65240";
				return ForumModel.getTopicDetialFromLesson(ForumDetailActivity.this,
						user, topicCon,lessonUid,formid,pageIndex, pNum);
			}

			@Override
			protected void onPostExecute(FragmentActivity context,
					TopicDetialBean result) {
				super.onPostExecute(context, result);
				// A null result leaves topicDetialBean null, so neither a header nor an adapter is
				// set.
				if (result != null) {
					topicDetialBean = result;
					View view = initHeader(topicDetialBean);
					// The header is added before setAdapter, which ListView needs on older
					// platform versions.
					listView.addHeaderView(view);
					List<ReplayDetialBean> replaylist = topicDetialBean
							.getReplaylist();
					// The reply tasks later add to getReplaylist() and hand the list back to the
					// adapter through setData.
					if (replaylist != null) {
						topicAdapter = new TopicAdapter(ForumDetailActivity.this, replaylist);
						listView.setAdapter(topicAdapter);
					}
				}
			}
		}.execute(topicUid, 1, 20);
	}
	
	
	
	private void setListener() {
		tv_send.setOnClickListener(this);
		iv_addpic.setOnClickListener(this);
		iv_imagechatModel.setOnClickListener(this);
		// Touching the reply box closes the emoji keyboard; returning false lets the edit text
		// still take the touch and bring up the soft keyboard.
		et_replaycontent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				expression_layout.setVisibility(View.GONE);
				return false;
			}
		});
		// Lets the emoji keyboard insert its symbols into the reply box.
		expression_layout.setMessageEditText(et_replaycontent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			// Kept in a field so the reply task's onPostExecute can build the local reply row.
			replaycontent = et_replaycontent.getText().toString();
			if (!TextUtils.isEmpty(replaycontent)) {
				// Uses the same split as initData: topics loaded through the lesson path also
				// reply through the lesson task.
				if (!TextUtils.isEmpty(lessonUid)) {
					new ReplayTaskFormLesson(this).execute(replaycontent);// 发送回帖
				} else {
					new ReplayTask(this).execute(replaycontent);// 发送回帖
				}
			} else {
				SToast.makeText(this, "请说点什么...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.photoView:
			// The popup offers camera or album, and itemsOnClick handles the choice.
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation(findViewById(R.id.relative_activity), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		case R.id.takePhoto:
			// Shows the picture slot and closes the emoji keyboard if it is open.
			iv_photoView.setVisibility(View.VISIBLE);
			if(expression_layout.getVisibility() == View.VISIBLE){
				expression_layout.setVisibility(View.GONE);
			}
			
			break;
		case R.id.iv_addpic:
			// Toggles the emoji keyboard and hides the picture slot. If the keyboard was open, it
			// is closed and the soft input is toggled back; otherwise it opens and the soft input
			// is hidden, so the two never show together.
			iv_photoView.setVisibility(View.GONE);
			if(expression_layout.getVisibility() == View.VISIBLE){
				expression_layout.setVisibility(View.GONE);
				InputMethodManager  inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}else {
				expression_layout.setVisibility(View.VISIBLE);
				hideSoftInput();
			}
			break;
		case R.id.image_home:
			// Reports RESULT_OK before leaving; onBackPressed sets the same result again.
			setResult(RESULT_OK);
			onBackPressed();
			break;
		default:
			break;
		}
	}

	// 讨论区发送回贴
	private class ReplayTask extends SAsyncTask<String, Void, Map<String, Object>> {
		public ReplayTask(FragmentActivity context) {
			super(context);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Send stays unclickable until onPostExecute, so repeated taps cannot start a second
			// post of the same text.
			tv_send.setClickable(false);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = null;
			if (topicDetialBean != null) {
				String topic_title = topicDetialBean.getTopic_title();
				String result = params[0];
				// The tag holds the file path of the compressed picture set in onActivityResult;
				// with an empty tag, only the text is posted.
				String picPath = (String) iv_photoView.getTag();
				if (!TextUtils.isEmpty(picPath)) {
					// The picture is passed both as a File and as its path string, together with
					// the fixed "N" and "forum" arguments.
					map = ForumModel.publishOrReplay(ForumDetailActivity.this, user, topic_title, result,topicUid, forumUid, "N", "forum", new File(picPath), picPath);
				} else {
					map = ForumModel.publishOrReplay(ForumDetailActivity.this, user, topic_title, result,topicUid, forumUid, "N", "forum");
				}
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result){
			tv_send.setClickable(true);
			// When the map is non-null, isSuccess must be present as a Boolean for this cast and
			// unboxing to work.
			if(result != null && (Boolean)result.get("isSuccess")){
				et_replaycontent.setText("");
				// Clearing the tag and resetting the image keeps the next reply from attaching the
				// same picture again.
				iv_photoView.setTag(null);
				iv_photoView.setImageResource(R.drawable.forum_add_photo);
				List<ReplayDetialBean> list = topicDetialBean.getReplaylist();
				// Instead of reloading the topic, the new row is built locally from replaycontent,
				// the current time and the login name.
				ReplayDetialBean replayDetialBean = new ReplayDetialBean();
				replayDetialBean.setReply_text("");
				replayDetialBean.setReply_text(replaycontent);
				long time = System.currentTimeMillis();
				// For example, a reply sent at 9:02:05 in the evening gets a time ending in
				// 21:02:05.
				SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String reply_time = simpleDate.format(new Date(time));
				replayDetialBean.setReply_time(reply_time);
				replayDetialBean.setReply_user_name(user.getLoginName());
				list.add(replayDetialBean);
				topicAdapter.setData(list);
				// getCount includes the header row, so count minus one is the newly added last
				// reply.
				listView.setSelection(listView.getCount() -1);
			}
			if (result != null) {
				// The server message is shown for every non-null result, on success and on
				// failure.
				SToast.makeText(ForumDetailActivity.this, (String)result.get("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	// 讨论区发送回贴
	private class ReplayTaskFormLesson extends SAsyncTask<String, Void, Map<String, Object>> {

		/**
		 * Posts the text by lessonUid only: no picture is sent and the photo view is left as it
		 * is.
		 */
		public ReplayTaskFormLesson(FragmentActivity context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tv_send.setClickable(false);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = null;
			// Still needs a loaded topic, because onPostExecute adds to its reply list.
			if (topicDetialBean != null) {
				String result = params[0];
				// Only the reply text and lessonUid identify the post; the topic title and
				// forumUid are not sent.
				map = ForumModel.publishOrReplayFromLesson(ForumDetailActivity.this, user, lessonUid, result);
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result)  {
			tv_send.setClickable(true);
			if (result != null && (Boolean) result.get("isSuccess")) {
				et_replaycontent.setText("");
				List<ReplayDetialBean> list = topicDetialBean.getReplaylist();
				ReplayDetialBean replayDetialBean = new ReplayDetialBean();
				replayDetialBean.setReply_text("");
				replayDetialBean.setReply_text(replaycontent);
				long time = System.currentTimeMillis();
				SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String reply_time = sim.format(new Date(time));
				replayDetialBean.setReply_time(reply_time);
				replayDetialBean.setReply_user_name(user.getLoginName());
				list.add(replayDetialBean);
				topicAdapter.setData(list);
				// As in ReplayTask, the header is counted, so this scrolls to the new last row.
				listView.setSelection(listView.getCount() - 1);
			}
			if (result != null) {
				SToast.makeText(ForumDetailActivity.this, (String) result.get("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	private void getDataTask() {
		new SAsyncTask<Object, Void, TopicDetialBean>(this, R.string.detail) {
			@Override
			protected TopicDetialBean doInBackground(FragmentActivity context,
					Object... params) throws Exception {
				VUser user = VCache.getCacheUser(ForumDetailActivity.this);
				// params[0] is the topicUid passed to execute below, so it matches the field.
				String topicUid = (String) params[0];
				int pageIndex = (Integer) params[1];
				int pNum = (Integer) params[2];
				return ForumModel.getTopicDetialList(ForumDetailActivity.this,
						user, topicUid, pageIndex, pNum);
			}

			@Override
			protected void onPostExecute(FragmentActivity context,
					TopicDetialBean result) {
				super.onPostExecute(context, result);
				if (result != null) {
					topicDetialBean = result;
					View view = initHeader(topicDetialBean);
					listView.addHeaderView(view);
					List<ReplayDetialBean> replaylist = topicDetialBean
							.getReplaylist();
					if (replaylist != null) {
						topicAdapter = new TopicAdapter(ForumDetailActivity.this, replaylist);
						listView.setAdapter(topicAdapter);
					}
				}
			}
		}.execute(topicUid, 1, 20);
	}

	// Builds the header from a freshly inflated layout on each call, and appends a new WebView for
	// the topic body to ll_content.
	private View initHeader(TopicDetialBean result) {
		View view = View.inflate(this, R.layout.forum_detail_header, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_visit_times = (TextView) view.findViewById(R.id.tv_visit_times);
		TextView tv_reply_times = (TextView) view.findViewById(R.id.tv_reply_times);
		LinearLayout ll_content = (LinearLayout)view.findViewById(R.id.ll_content);
		String name = "楼主:  " + result.getCreate_user_name();
		SpannableStringBuilder style = new SpannableStringBuilder(name);
		// Colours from index 3 to the end. For example, with the author "abc" the text is 8
		// characters long and indices 3 to 8 cover the two spaces and the name.
		// EXCLUSIVE_INCLUSIVE also colours any text added at the end.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA500")), 3, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_title.setText(result.getTopic_title());
		tv_name.setText(style);
		tv_time.setText(result.getCreate_time());
		WebView webView = new WebView(this);
	    // The WebView fills the width and takes the height of its content.
	    webView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT));
	    //文本缩放
	    WebSettings set = webView.getSettings();
	    // Overview mode with a single-column layout fits the topic HTML to the screen width.
	    set.setLoadWithOverviewMode( true );  
		set.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN );  
	    set.setDefaultTextEncodingName("utf-8");
	    //启用支持js
	    set.setJavaScriptEnabled(true);
	    // A plain WebViewClient opens tapped links inside this WebView instead of passing them to
	    // another app.
	    webView.setWebViewClient(new WebViewClient());
	    // Page script can reach WebAppInterface as myInterfaceName, so the topic HTML can call
	    // showOimg with an image URL.
	    webView.addJavascriptInterface( new WebAppInterface(ForumDetailActivity.this), "myInterfaceName"); 
	    // The content is loaded as HTML text with no base URL.
	    webView.loadDataWithBaseURL(null, result.getContent() , "text/html", "utf-8", null);
 	    ll_content.addView(webView);
 	    // The shown count is the server value plus one, so 41 from the server is shown as 查看42.
 	    int visti = result.getVisit_times() + 1;
 	    tv_visit_times.setText("查看"+ visti );
 	    tv_reply_times.setText("回复:" + result.getReply_times());
		return view;
	}
	
	/**
	 * 将js和java代码建立联系
	 */
	public class WebAppInterface {
	    /**
	     * The activity that opens the image viewer.
	     */
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /** Opens the image viewer for the given image */
	    @JavascriptInterface
	    public void showOimg(String url) {
	    	// Opens PhotoViewActivity with the URL from the page, passed under the extra key
	    	// imgFileName.
	    	Intent intent = new Intent(mContext, PhotoViewActivity.class);
			intent.putExtra("imgFileName", url);
			mContext.startActivity(intent);
	    }
	}
	
	
	private void zam() {
		new SAsyncTask<Void, Void, String>(this) {
			@Override
			protected String doInBackground(FragmentActivity context,
					Void... params) throws Exception {
				// Sends the recommendation for topicUid with the cached user.
				return ComMode.topicCommend(ForumDetailActivity.this, user, topicUid);
			}

			@Override
			protected void onPostExecute(FragmentActivity context, String result) {
				super.onPostExecute(context, result);
				if (result != null) {
					JSONObject objresult;
					try {
						// Expects a JSON array whose first object carries isSuccess and msg; a
						// parse error is only printed, and no toast is shown.
						objresult = new JSONArray(result).getJSONObject(0);
						if (objresult.optString("isSuccess").equals("true")) {
							int i = topicDetialBean.getBest_times() + 1;
						}
						SToast.makeText(ForumDetailActivity.this,objresult.optString("msg"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute((Void[]) null);
	}
	
	//隐藏软键盘
	private void hideSoftInput() {
		// Acts only while an input method is active, and hides the keyboard by the decor view's
		// window token; any exception, such as a missing decor view, is printed.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			try {
				IBinder localIBinder = getWindow().peekDecorView().getWindowToken();
				// 强制隐藏
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(localIBinder, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void intActionbarView() {
		// The default title, home and up displays are turned off so that only the custom title bar
		// shows.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		LayoutInflater inflater = LayoutInflater.from(ForumDetailActivity.this);
		ViewGroup group = (ViewGroup) inflater.inflate(
				R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) group.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_title = (TextView) group.findViewById(R.id.tv_commontitle_leftbacktitle);
		tv_commontitle_title.setText("讨论区");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back = (ImageView) group.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		// The back arrow goes through onClick to onBackPressed.
		iv_commontitle_back.setOnClickListener(this);
		getActionBar().setCustomView(group);
	}

	// The camera writes to the file URI of the same temp file.
	private static Uri getTempUri(Context context) {
		return Uri.fromFile(getTempFile(context));
	}

	// Each call returns the same temp_image.jpg in the external cache directory, so the camera
	// picture and the compressed copy share one file, and a new picture replaces the old one.
	private static File getTempFile(Context context) {
		File file = context.getExternalCacheDir();
		FileUtils.createNoMediaFile(file);
		File image = new File(file, "temp_image.jpg");
		return image;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than OK and CANCELED count as failures: each known code shows its toast
		// and returns. A cancel falls through to the switch, where both branches need RESULT_OK,
		// so it does nothing.
		if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_CROP_FROM_APP:
				Toast.makeText(this, R.string.album_picture_faild, Toast.LENGTH_SHORT).show();
				return;
			case REQUEST_ALBUM_PICTURE:
				Toast.makeText(this, R.string.album_picture_faild, Toast.LENGTH_SHORT).show();
				return;
			case REQUEST_CAMERA_PCITURE:
				Toast.makeText(this, R.string.camera_pciture_faild, Toast.LENGTH_SHORT).show();
				return;
			case REQUEST_CROP_FROM_INTERNAL:
				Toast.makeText(this, R.string.crop_image_faild, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		switch (requestCode) {

		/* 从相册获取图片 */
		case REQUEST_ALBUM_PICTURE:
			if (resultCode == RESULT_OK && data != null) {
				try {
					// 压缩图片
					Bitmap bmp = ImageUtils.resizeBitmap(this, data.getData(), 640, 640);
					if (bmp != null) {
						File file = getTempFile(this);
						// 保存压缩后的图片
						ImageUtils.saveBitmap(this, file, bmp);
						// Only the saved file is used from here on, so the bitmap is recycled.
						bmp.recycle();
						Uri uri = Uri.fromFile(file);
						if (uri != null) {
							iv_photoView.setVisibility(View.VISIBLE);
							// Setting null first makes the ImageView reload, because the temp file
							// URI is always the same and an equal URI would be ignored.
							iv_photoView.setImageURI(null);
							iv_photoView.setImageURI(uri);
							// ReplayTask reads this tag to decide whether to attach the picture.
							iv_photoView.setTag(uri.getPath());
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.album_picture_faild, Toast.LENGTH_SHORT).show();
				}
			}
			break;

		/* 从相机获取图片 */
		case REQUEST_CAMERA_PCITURE:
			if (resultCode == RESULT_OK) {
				try {
					// 压缩图片
					Bitmap bmp = ImageUtils.resizeBitmap(this, getTempUri(this), 640, 640);
					if (bmp != null) {
						File file = getTempFile(this);
						ImageUtils.saveBitmap(this, file, bmp);
						bmp.recycle();
						Uri uri = Uri.fromFile(file);
						if (uri != null) {
							iv_photoView.setVisibility(View.VISIBLE);
							iv_photoView.setImageURI(null);
							iv_photoView.setImageURI(uri);
							iv_photoView.setTag(uri.getPath());
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.camera_pciture_faild, Toast.LENGTH_SHORT).show();
				}
			}
			break;
			default:
				break;
		}
	}
	 @Override
    public void onBackPressed() {
        // Every back press, including the one from the title bar arrow, gives the starting
        // activity RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
