/*
 * Shows exams the user has taken by hosting an ExamFinishedFragment in the new_best container,
 * under a custom action bar that offers a back button. intView then looks up more controls in the
 * content layout, makes the search and edit icons visible and sets the class label text. onClick
 * handles the back and search ids, and search only shows a short toast.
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
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.ui.fragment.ExamFinishedFragment;
import com.brinovo.smartgate.widget.SToast;

@SuppressLint("NewApi")
public class ExamFinshedActivity extends SherlockFragmentActivity implements OnClickListener {

	private ImageView iv_back,iv_search,iv_edit;
	private ActionBar mActionBar;
	private TextView tv_commontitle_center_title,tv_classname;
	private ImageView iv_commontitle_left, iv_commontitle_back;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before both the fragment lookup and intView, since each of them searches
		// for views inside this layout.
		setContentView(R.layout.new_best_activity);
		intActionbarView();
		FragmentManager fu = getSupportFragmentManager();
		Fragment f = fu.findFragmentById(R.id.new_best);
		// Skips the add when the fragment manager has already restored a fragment after
		// recreation, which avoids two stacked copies.
		if (f == null) {
			f = ExamFinishedFragment.newInstance();
			fu.beginTransaction().add(R.id.new_best, f).commit();
		}
		intView();
	}

	private void intView() {
		// These ids are looked up in the activity's content layout, not in the action bar's title
		// view; if the layout lacks any of them, findViewById returns null and the calls that
		// follow throw.
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		iv_edit.setVisibility(View.VISIBLE);
		iv_search.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		tv_classname = (TextView) findViewById(R.id.tv_classname);
		tv_classname.setText("课程交流");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		// Search only confirms the tap with a short SToast message.
		case R.id.iv_search:
			SToast.makeText(ExamFinshedActivity.this, "search", Toast.LENGTH_SHORT).show();
			break;
		}

	}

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
		tv_commontitle_center_title.setText("已参加的考试");
		tv_commontitle_center_title.setVisibility(View.VISIBLE);

		iv_commontitle_back = (ImageView) mTitleView
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		// This icon carries iv_commontitle_back, the id that onClick turns into a back press.
		iv_commontitle_back.setOnClickListener(this);

		mActionBar.setCustomView(mTitleView);

	}

}
