/*
 * Shows the exams and assignments linked to one lesson. onCreate reads the lessonUid and
 * trainLessonUid extras from the launching Intent and hands them to a
 * GetLessonRelativeExamAndWorkFragment placed in the window's content area. intActionbarView
 * replaces the action bar with the inflated common_title_bar layout, whose back and finished
 * buttons both route to onClick. Back acts like the system back key, and finished opens
 * ExamAndWorkFinshedActivity. onResume and onPause report the screen's visible time to Umeng
 * analytics.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.ui.fragment.GetLessonRelativeExamAndWorkFragment;
import com.brinovo.smartgate.utils.ScreenManager;
import com.brinovo.smartgate.utils.VCache;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class ExamAndWorkActivity  extends SherlockFragmentActivity implements OnClickListener{
	
	private GetLessonRelativeExamAndWorkFragment aboutFragment;
	private ActionBar mActionBar;
	private TextView tv_commontitle_title,tv_commontitle_center_title;
	private VUser user;
	private ImageView iv_commontitle_left, iv_commontitle_back,iv_commontitle_finished;
	private String lessonUid,trainLessonUid;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = VCache.getCacheUser(this);
		// getStringExtra yields null for an extra the caller did not set, and either id is
		// forwarded to the fragment as it is, null included.
		lessonUid = getIntent().getStringExtra("lessonUid");
		trainLessonUid = getIntent().getStringExtra("trainLessonUid");
		intActionbarView();
		FragmentManager fu = getSupportFragmentManager();
		Fragment f = fu.findFragmentById(android.R.id.content);
		// After a configuration change the fragment manager restores the earlier fragment into
		// android.R.id.content, so adding one only when nothing is there avoids stacking a second
		// copy; in that case aboutFragment stays null.
		if (f == null) {
			aboutFragment = GetLessonRelativeExamAndWorkFragment.newInstance(lessonUid,trainLessonUid);
			fu.beginTransaction().add(android.R.id.content, aboutFragment)
					.commit();
		}
		ScreenManager.getScreenManager().pushActivity(this);
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng measures a session between paired onResume and onPause calls, so the two calls
		// belong in these matching lifecycle methods.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Hides the home icon and the default title so that only the inflated title bar shows; the
	 * back and finished buttons share this activity as their click listener.
	 */
	private void intActionbarView() {

		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);// 去图标

		LayoutInflater mInflater = LayoutInflater.from(this);
		ViewGroup mTitleView = (ViewGroup) mInflater.inflate(
				R.layout.common_title_bar, null);

		iv_commontitle_left = (ImageView) mTitleView
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		
		tv_commontitle_center_title = (TextView) mTitleView
				.findViewById(R.id.tv_commontitle_center_title);
		tv_commontitle_center_title.setVisibility(View.VISIBLE);
		tv_commontitle_center_title.setText("考试与作业");

		iv_commontitle_back = (ImageView) mTitleView
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		iv_commontitle_back.setOnClickListener(this);


		iv_commontitle_finished = (ImageView) mTitleView
				.findViewById(R.id.iv_commontitle_finished);
		iv_commontitle_finished.setVisibility(View.VISIBLE);
		iv_commontitle_finished.setOnClickListener(this);
		mActionBar.setCustomView(mTitleView);

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
			
		case R.id.iv_commontitle_finished:
			// The finished-list screen is started with no extras, and its shown code reads none,
			// so it does not use the lesson ids held here.
			startActivity(new Intent(ExamAndWorkActivity.this, ExamAndWorkFinshedActivity.class));
			break;
			
		}

	}

}
