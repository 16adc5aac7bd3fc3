/*
 * Lists finished exams and assignments by placing an ExamAndWorkFinishedFragment into the new_best
 * container of this activity's own layout. A custom action bar sits above it, and its only active
 * control is the back button. ExamAndWorkActivity opens this screen from its finished button.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import com.brinovo.smartgate.ui.fragment.ExamAndWorkFinishedFragment;

@SuppressLint("NewApi")
public class ExamAndWorkFinshedActivity extends SherlockFragmentActivity implements OnClickListener{
	
	private ActionBar mActionBar;
	private TextView tv_commontitle_title,tv_commontitle_center_title;
	private ImageView iv_commontitle_left, iv_commontitle_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set first because the fragment is looked up in, and added to, its
		// new_best view.
		setContentView(R.layout.new_best_activity);
		intActionbarView();
		FragmentManager fu = getSupportFragmentManager();
		Fragment f = fu.findFragmentById(R.id.new_best);
		// A fragment that the fragment manager restored after recreation is reused instead of
		// adding a duplicate on top of it.
		if (f == null) {
			f = ExamAndWorkFinishedFragment.newInstance();
			fu.beginTransaction().add(R.id.new_best, f).commit();
		}

		
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button gets a listener in this screen, so it is the only id handled here.
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		}

	}

	
	@SuppressLint("InflateParams")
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
		// The left icon is hidden and, unlike in ExamAndWorkActivity, no finished button is wired,
		// which leaves back as the sole action.
		tv_commontitle_center_title.setText("已完成的考试与作业");

		iv_commontitle_back = (ImageView) mTitleView
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		iv_commontitle_back.setOnClickListener(this);

		mActionBar.setCustomView(mTitleView);

	}

}
