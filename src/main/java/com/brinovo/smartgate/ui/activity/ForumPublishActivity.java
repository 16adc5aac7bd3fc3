/*
 * Lets the user write a forum post with a title, a body of up to 140 counted characters, emoji and
 * one optional picture, then submits it. Taps, focus changes and text changes all come back to
 * this activity, which shows or hides the option bar, the emoji panel and the soft keyboard.
 * Pressing send checks both fields and posts ACTION_PUBLISH through sendEmptyBackgroundMessage.
 * handleBackgroundMessage uploads the post with PublishHttpTask and passes the outcome through
 * sendUiMessage to handleUiMessage. The picture path travels as the tag of photoView: onPhotoPick
 * writes it and the send click reads it.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.PublishHttpTask;
import com.brinovo.smartgate.ui.fragment.PickPhotoFragment;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.ExpressionKeyBoard;
import com.brinovo.smartgate.view.MessageEditText;
import com.brinovo.smartgate.widget.LoadingDialog;
import com.brinovo.smartgate.widget.SToast;
import com.brinovo.smartgate.widget.ToggleImage;
import com.brinovo.smartgate.widget.rich.RichEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 发帖
 * 
 */
@SuppressLint("NewApi")
public class ForumPublishActivity extends BaseWorkerFragmentActivity
		implements View.OnClickListener, PickPhotoFragment.CallBack, TextWatcher,
		View.OnFocusChangeListener {
	private RichEditText tv_title;
	private MessageEditText tv_content;// 内容
	private TextView wordsLeft;
	private ToggleImage takePhoto;
	private ToggleImage choosePhoto;
	private ToggleImage chooseFaces;
	private View optionLayout;
	private ExpressionKeyBoard keyBoard;// 表情
	/**
	 * Set to true the first time the body field is clicked.
	 */
	private boolean isHide = false;// 表情是否删除
	private PickPhotoFragment pickPhotoFragment;
	private ImageView photoView;

	private String content; // 内容
	/**
	 * Copied from photoView's tag when send is pressed; it is null until a picture has been
	 * picked.
	 */
	private String picPath; // 图片路径

	private static final int ACTION_PUBLISH = 0;// 发言操作

	/**
	 * Codes for handleUiMessage, posted by handleBackgroundMessage after the request returns.
	 */
	private static final int REPLY_FAILE = 1;
	private static final int REPLY_SUCCESS = 2;

	// 最多可输入的字数
	private static final int WILL_SPEAK_MAX_LENGTH = 140;

	private String title;
	/**
	 * Passed to each picker fragment as its "isFinish" argument; that argument decides whether a
	 * cancelled pick closes this activity.
	 */
	private boolean isFinishActivity;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.forum_publish_activity);
		// The title bar is built first because the send and back buttons live in its custom view;
		// initView then binds the views that the text and focus listeners update.
		intActionbarView();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 剩余字数统计
		wordsLeft = (TextView) findViewById(R.id.words);
		// Starts the counter at the full limit, e.g. "140", before anything is typed.
		wordsLeft
				.setText(getString(R.string.words_left, WILL_SPEAK_MAX_LENGTH));
		// 获取发送的内容
		tv_content = (MessageEditText) findViewById(R.id.tv_content);
		// Only the body is watched, so the counter ignores the title.
		tv_content.addTextChangedListener(this);
		tv_content.setOnFocusChangeListener(this);
		tv_content.setOnClickListener(this);

		tv_title = (RichEditText) findViewById(R.id.tv_title);
		tv_title.setOnFocusChangeListener(this);
		// 拍照
		takePhoto = (ToggleImage) findViewById(R.id.take_photos);
		// 选择图片
		choosePhoto = (ToggleImage) findViewById(R.id.photoAlum);
		chooseFaces = (ToggleImage) findViewById(R.id.faces_show);
		photoView = (ImageView) findViewById(R.id.photo);
		photoView.setVisibility(View.GONE);
		keyBoard = (ExpressionKeyBoard) findViewById(R.id.faces);
		optionLayout = findViewById(R.id.option);
		optionLayout.setVisibility(View.GONE);
		keyBoard.setVisibility(View.GONE);
		takePhoto.setOnClickListener(this);
		choosePhoto.setOnClickListener(this);
		photoView.setOnClickListener(this);
		chooseFaces.setOnClickListener(this);
		// Touching the body hides the emoji panel; returning false lets the normal touch handling
		// still place the cursor, give focus and fire the click.
		tv_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard.setVisibility(View.GONE);
				return false;
			}
		});
		// Emoji chosen on the panel are inserted into the body field.
		keyBoard.setMessageEditText(tv_content);
	}

	private VUser user;

	private String forumUid;

	/**
	 * 初始化数据
	 */
	private void initData() {
		user = VCache.getCacheUser(this);
		// May be null if the caller did not supply the "forumUid" extra; it is sent unchanged with
		// the post.
		forumUid = getIntent().getStringExtra("forumUid");
	}

	@Override
	public void onClick(View v) {
		// Handles the title bar buttons, the body field, the picture preview and the three option
		// toggles.
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		case R.id.send:// 发送留言
			// The body is checked before the title, so when both are empty only the body prompt
			// appears; publishing starts only when both are non-empty.
			picPath = (String) photoView.getTag();
			content = tv_content.getText().toString();
			title = tv_title.getText().toString();
			if (TextUtils.isEmpty(content)) {
				SToast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(title)) {
				SToast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
			} else {
				sendEmptyBackgroundMessage(ACTION_PUBLISH);
			}
			break;
		case R.id.tv_content:
			if (!isHide) {
				isHide = true;
			}
			showKeyboard();
			break;
		case R.id.photo:
			showPhotoAlumDialog();
			break;
		case R.id.take_photos:
			// Each option button first resets all three toggles to state 0, then marks itself with
			// state 1.
			refleshView();
			showPickPhotoDialog();
			takePhoto.setState(1);
			break;
		case R.id.photoAlum:
			refleshView();
			showPhotoAlumDialog();
			choosePhoto.setState(1);
			break;
		case R.id.faces_show:
			refleshView();
			chooseFaces.setState(1);
			// Switches between the emoji panel and the system keyboard: an open panel is closed
			// and the keyboard is toggled, otherwise the panel opens and the keyboard is hidden.
			if (keyBoard.getVisibility() == View.VISIBLE) {// 是表情页
				keyBoard.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {// 是系统键盘
				keyBoard.setVisibility(View.VISIBLE);
				hideSoftInput();
			}
			break;
		case R.id.image_home:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets all three option toggles back to state 0.
	 */
	private void refleshView() {
		chooseFaces.setState(0);
		takePhoto.setState(0);
		choosePhoto.setState(0);
	}

	/**
	 * 隐藏系统键盘
	 */
	private void hideSoftInput() {
		InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Only tries to hide when the input method is active; any exception while getting the
		// window token is printed and ignored.
		if (input.isActive()) {
			try {
				IBinder binder = getWindow().peekDecorView().getWindowToken();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(binder, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示键盘
	 */
	private void showKeyboard() {
		// 显示系统键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		FragmentManager fm = getSupportFragmentManager();
		// If a fragment sits in the emoji container it is hidden, and the panel view is hidden
		// too, before the soft keyboard is requested for the body.
		Fragment facelist = fm.findFragmentById(R.id.faces);
		if (facelist != null) {
			fm.beginTransaction().hide(facelist).commit();
			keyBoard.setVisibility(View.GONE);
		}
		imm.showSoftInput(tv_content, 0);
		tv_content.requestFocus();
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// The loading dialog opens before the switch; both branches of handleUiMessage close it.
		LoadingDialog.show("正在发帖中...", getSupportFragmentManager());
		switch (msg.what) {
		case ACTION_PUBLISH:

			String path = "null";
			// 准备待上传的评价图片，未点击图片或无图片时不上传
			File picture = null;
			// A picture is attached only when picPath names an existing regular file; a missing
			// path, a missing file or a directory gives null.
			if (!TextUtils.isEmpty(picPath)) {
				picture = new File(picPath);
				if (!picture.exists() || !picture.isFile()) {
					picture = null;
				}
			}
			PublishHttpTask task = new PublishHttpTask();

			// Sends the user, title, body, forum id and optional picture to the user's service
			// URL; the call returns before the result is posted back.
			PublishHttpTask.PublishHttpResponse response = task.request(this, user, title,
					content, path, forumUid, "N", "forum", picture, picPath,
					user.getServiceUrl());
			// A null response and a response that is not OK are both reported as REPLY_FAILE.
			if (response != null && response.isOk()) {
				Message msg_result = Message.obtain();
				msg_result.what = REPLY_SUCCESS;
				msg_result.obj = response.getUser();
				sendUiMessage(msg_result);

			} else {
				sendEmptyUiMessage(REPLY_FAILE);
			}
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case REPLY_FAILE:
			LoadingDialog.hide(getSupportFragmentManager());
			SToast.makeText(this, "发帖失败", Toast.LENGTH_SHORT).show();
			break;
		case REPLY_SUCCESS:
			LoadingDialog.hide(getSupportFragmentManager());
			String result = (String) msg.obj;
			// The success payload is used as the text to show; a non-empty value clears the fields
			// and closes the screen with RESULT_OK, while an empty one keeps the screen open and
			// shows an error.
			if (!TextUtils.isEmpty(result)) {
				tv_content.setText("");
				tv_title.setText("");
				SToast.makeText(this, result, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				SToast.makeText(this, "发帖失败，请与管理员联系", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onPhotoPick(Uri uri) {
		if (uri != null) {
			photoView.setVisibility(View.VISIBLE);
			// Clearing the image first makes the ImageView reload even when the new URI equals the
			// previous one.
			photoView.setImageURI(null);
			photoView.setImageURI(uri);

			// The file path stored here is what the send click reads as picPath.
			photoView.setTag(uri.getPath());
		} else {
			photoView.setVisibility(View.GONE);
		}

	}

	/**
	 * 显示选择图片对话框
	 */
	private void showPickPhotoDialog() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The old picker is removed in the same transaction that adds the new one, so only one
		// picker fragment is attached at a time.
		if (pickPhotoFragment != null) {
			ft.remove(pickPhotoFragment);
		}

		// Requests a 640 by 640 crop; the last argument is 0 here and 1 in showPhotoAlumDialog,
		// and it is stored under "which".
		pickPhotoFragment = CoustomPickPhootoFragemnt.newInstance(640, 640,
				true, isFinishActivity, 0);
		// Added with no container id and no tag, so the picker has no view slot in this layout.
		ft.add(pickPhotoFragment, null).commit();
	}

	/**
	 * 显示选择图片对话框
	 */
	private void showPhotoAlumDialog() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (pickPhotoFragment != null) {
			ft.remove(pickPhotoFragment);
		}

		pickPhotoFragment = CoustomPickPhootoFragemnt.newInstance(640, 640,
				true, isFinishActivity, 1);
		ft.add(pickPhotoFragment, null).commit();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// left is 140 minus the length that STextUtils.textLength reports: at 135 it shows 5 in
		// gray, and at 140 or 150 it shows 0 or -10 in red.
		int len = STextUtils.textLength(s);
		int left = WILL_SPEAK_MAX_LENGTH - len;
		if (left > 0) {
			wordsLeft.setTextColor(Color.GRAY);
		} else {
			wordsLeft.setTextColor(Color.RED);
		}
		wordsLeft.setText(getString(R.string.words_left, left));
	}

	/**
	 * Picker whose arguments come from newInstance; after a pick result that is not OK it can
	 * close the host activity.
	 */
	public static class CoustomPickPhootoFragemnt extends
			PickPhotoFragment {
		public static CoustomPickPhootoFragemnt newInstance(int outputX, int outputY,
				boolean isCrop, boolean isFinishActivity, int isCamera) {
			CoustomPickPhootoFragemnt f = new CoustomPickPhootoFragemnt();
			Bundle args = new Bundle();
			args.putInt("outputX", outputX);
			args.putInt("outputY", outputY);
			// isCamera is saved under the key "which", not under its own name.
			args.putInt("which", isCamera);
			args.putBoolean("isCrop", isCrop);
			args.putBoolean("isFinish", isFinishActivity);
			f.setArguments(args);

			return f;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// A missing "isFinish" argument counts as true, so any result other than RESULT_OK
			// closes the host activity.
			if (resultCode != RESULT_OK && getArguments().getBoolean("isFinish", true)) {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// While the title has focus the option bar is shown but its three buttons cannot be
		// clicked; losing focus hides the bar, resets the toggles and makes the buttons clickable
		// again.
		if (v.getId() == R.id.tv_title) {
			if (hasFocus) {
				optionLayout.setVisibility(View.VISIBLE);
				chooseFaces.setClickable(false);
				takePhoto.setClickable(false);
				choosePhoto.setClickable(false);
				optionLayout.setBackgroundColor(0x669999);
				keyBoard.setVisibility(View.GONE);
			} else {
				optionLayout.setVisibility(View.GONE);
				chooseFaces.setState(0);
				takePhoto.setState(0);
				choosePhoto.setState(0);
				keyBoard.setVisibility(View.GONE);
				chooseFaces.setClickable(true);
				takePhoto.setClickable(true);
				choosePhoto.setClickable(true);
			}
		}
		// While the body has focus the option bar is shown; losing focus hides the bar and the
		// emoji panel and resets all three toggles.
		if (v.getId() == R.id.tv_content) {
			if (hasFocus) {
				optionLayout.setVisibility(View.VISIBLE);
			} else {
				optionLayout.setVisibility(View.GONE);
				keyBoard.setVisibility(View.GONE);
				chooseFaces.setState(0);
				takePhoto.setState(0);
				choosePhoto.setState(0);
			}
		}

	}

	private ImageView iv_commontitle_back; // 头部左侧返回键
	private TextView tv_commontitle_title; // 头部标题
	private ImageView iv_commontitle_left;
	private ImageView iv_sure;

	/**
	 * 初始化自定义actionbar
	 */
	@SuppressLint("InflateParams")
	private void intActionbarView() {
		// Hides the default home, up and title elements so that only the custom title bar inflated
		// below is shown.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);

		ViewGroup customView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.common_title_bar, null, false);

		iv_commontitle_left = (ImageView) customView
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_title = (TextView) customView
				.findViewById(R.id.tv_commontitle_center_title);

		// The send icon in the title bar calls this activity's onClick, where the R.id.send case
		// validates and publishes.
		iv_sure = (ImageView) customView.findViewById(R.id.send);
		iv_sure.setVisibility(View.VISIBLE);
		iv_sure.setOnClickListener(this);

		tv_commontitle_title.setText("发帖");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back = (ImageView) customView
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		// 添加监听
		iv_commontitle_back.setOnClickListener(this);
		getActionBar().setCustomView(customView);
	}
	
	@Override
	public void onBackPressed() {
		// Going back always reports RESULT_OK to the caller, the same code that a successful post
		// sets.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	/**
	 * Album chooser that, when cancelled, also dismisses the dialog if its target fragment's
	 * "isFinish" argument is true or missing; a target fragment with arguments must be set before
	 * it is shown.
	 */
	public static class CancelablePickAlbumsDialogFragment extends PickPhotoFragment.PickAlbumsDialogFragment {

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if (getTargetFragment().getArguments().getBoolean("isFinish", true)) {
				dialog.dismiss();
			}
		}
		
	}

}
