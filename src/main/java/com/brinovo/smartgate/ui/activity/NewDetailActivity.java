/*
 * Loads and shows one announcement, whose uid comes from the "newsuid" extra. onCreate posts a
 * background message. The worker asks the UI thread for a progress dialog, fetches the detail with
 * the cached user, then posts either the detail object or a failure. The UI handler dismisses the
 * dialog and fills the title, time and creator views, rendering the HTML content in a WebView, or
 * shows a toast on failure.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.NewsDetailMessage;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.GetNewsDetailHttpTask;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.CustomProgressDialog;
import com.brinovo.smartgate.widget.SToast;

/**
 * 公告详情
 */
@SuppressLint("NewApi")
public class NewDetailActivity extends BaseWorkerFragmentActivity implements
		OnClickListener {

	/**
	 * Background code for the fetch; the three UI codes are posted by the worker, first the start
	 * and then one outcome.
	 */
	private static final int MSG_BACK_LOAD_DETAIL = 0;
	private static final int MSG_UI_START_LOADING = 1;
	private static final int MSG_UI_LOAD_SUCCESS = 2;
	private static final int MSG_UI_LOAD_FAIL = 3;

	private TextView tv_news_title;
	private TextView tv_news_time;
	private TextView tv_news_creator;
	private WebView wv_news_content;
	private CustomProgressDialog progressDialog;
	private String newsUid;
	private VUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		newsUid = getIntent().getStringExtra("newsuid");
		user = VCache.getCacheUser(this);
		initActionbarView();
		tv_news_title = (TextView) findViewById(R.id.tv_news_title);
		tv_news_time = (TextView) findViewById(R.id.tv_news_time);
		tv_news_creator = (TextView) findViewById(R.id.tv_news_creator);
		wv_news_content = (WebView) findViewById(R.id.wv_news_content);
		sendEmptyBackgroundMessage(MSG_BACK_LOAD_DETAIL);
	}

	private void initActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.common_title_bar, null);
		ImageView iv_commontitle_left = (ImageView) view
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		TextView tv_commontitle_title = (TextView) view
				.findViewById(R.id.tv_commontitle_center_title);
		tv_commontitle_title.setTextSize(20);
		tv_commontitle_title.setText("公告详情");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		ImageView iv_commontitle_back = (ImageView) view
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		iv_commontitle_back.setOnClickListener(this);
		getActionBar().setCustomView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case MSG_BACK_LOAD_DETAIL:
			// The dialog is requested before the blocking call so it is on screen during it.
			sendEmptyUiMessage(MSG_UI_START_LOADING);
			GetNewsDetailHttpTask task = new GetNewsDetailHttpTask();
			GetNewsDetailHttpTask.GetNewsDetailHttpResponse response = task
					.request(newsUid, user);
			Message message = Message.obtain();
			// Success also needs a non-null detail; an OK response without one is treated as a
			// failure.
			if (response != null && response.isOk()
					&& response.getUser() != null) {
				message.what = MSG_UI_LOAD_SUCCESS;
				message.obj = response.getUser();
			} else {
				message.what = MSG_UI_LOAD_FAIL;
			}
			sendUiMessage(message);
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UI_START_LOADING:
			progressDialog = new CustomProgressDialog(this,
					getString(R.string.detail), true);
			progressDialog.show();
			break;
		case MSG_UI_LOAD_SUCCESS:
			// Dismiss is skipped when the dialog was never created or the activity is finishing.
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			NewsDetailMessage detail = (NewsDetailMessage) msg.obj;
			tv_news_title.setText(detail.getNewsSubject());
			tv_news_time.setText(detail.getCreate_time());
			tv_news_creator.setText(detail.getCreatorUser());
			// The user's service URL is the base URL, so relative links and images in the content
			// resolve against that server. The content is loaded as text/html in UTF-8 with no
			// history URL.
			wv_news_content.loadDataWithBaseURL(user.getServiceUrl(),
					detail.getNewsContent(), "text/html", "utf-8", null);
			break;
		case MSG_UI_LOAD_FAIL:
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			// Failure only shows a toast; the text views keep their layout defaults.
			SToast.makeText(getApplicationContext(), "获取公告详情失败",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
