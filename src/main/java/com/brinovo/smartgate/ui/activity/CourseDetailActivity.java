/*
 * Shows a course's detail screen inside one container, ll_course_detail, under a custom title bar
 * placed in the action bar. The main detail fragment is shown first and reports user choices back
 * through switchView, which hides the main fragment and shows or adds one of five sub-views,
 * keeping the latest one in a single shared field. Both the title-bar back icon and the hardware
 * back key return to the main view when it is hidden, and finish the activity otherwise. onCreate
 * must run initView before initData and initListener, because both use the title-bar views it
 * looks up.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.common.base.BaseFragment;
import com.brinovo.smartgate.ui.fragment.CourseCatalogFragment;
import com.brinovo.smartgate.ui.fragment.CourseCommentFragment;
import com.brinovo.smartgate.ui.fragment.CourseDetailMainFragment;
import com.brinovo.smartgate.ui.fragment.CourseFAQDetailFragment;
import com.brinovo.smartgate.ui.fragment.CourseIntroductionFragment;
import com.brinovo.smartgate.ui.fragment.CourseNoteFragment;

/**
 * 课程详情界面
 */
@SuppressLint("NewApi")
public class CourseDetailActivity extends FragmentActivity implements CourseDetailMainFragment.OnCourseDetailListener {
	/**
	 * Created once and looked up again by the tag "courseDetailMain", so a fragment the fragment
	 * manager already holds is shown instead of being added a second time.
	 */
	private CourseDetailMainFragment	courseDetailMainFragment	= null;
	/**
	 * Holds only the most recently opened sub-view; showCourseDetailMainView hides this one
	 * fragment when returning to the main view.
	 */
	private BaseFragment				fragment					= null;

	// 标题栏相关控件
	private ImageView					iv_commontitle_back;
	private TextView					tv_commontitle_title;
	/**
	 * Set from the "courseTitle" entry when switchView receives view 0, and written to the title
	 * bar each time the main view is shown.
	 */
	private String						courseTitle;

	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detail_fragment);
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// 修改头部actionbar显示内容
		getActionBar().setDisplayHomeAsUpEnabled(false);
		// Enabling the custom view while disabling the title and home icon leaves only the
		// inflated title bar visible in the action bar.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		// 加载自定义actionbar
		ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_title_bar, null);
		ImageView iv_commontitle_title = (ImageView) v.findViewById(R.id.iv_commontitle_left);
		tv_commontitle_title = (TextView) v.findViewById(R.id.tv_commontitle_center_title);
		iv_commontitle_back = (ImageView) v.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_title.setVisibility(View.GONE);
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		getActionBar().setCustomView(v);
	}

	/**
	 * 数据
	 */
	private void initData() {
		showCourseDetailMainView();
	}

	/**
	 * 显示课程详情界面
	 */
	private void showCourseDetailMainView() {
		tv_commontitle_title.setText(courseTitle);
		FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
		// Hiding the current sub-view first means that after a visit to, for example, the catalog,
		// going back leaves only the main fragment showing.
		if (fragment != null)
			transation.hide(fragment);
		if (courseDetailMainFragment == null)
			courseDetailMainFragment = (CourseDetailMainFragment) getSupportFragmentManager().findFragmentByTag("courseDetailMain");
		// isAdded rules out a reference whose fragment is not attached; in that case a new one is
		// built from the intent's "courseDetailArgs" bundle and added under the tag.
		if (courseDetailMainFragment != null && courseDetailMainFragment.isAdded()) {
			// 存在则显示
			transation.show(courseDetailMainFragment);
		} else {
			// 加载列表
			courseDetailMainFragment = new CourseDetailMainFragment();
			courseDetailMainFragment.setArguments(getIntent().getBundleExtra("courseDetailArgs"));
			transation.add(R.id.ll_course_detail, courseDetailMainFragment, "courseDetailMain");
		}
		transation.commit();
	}

	/**
	 * 初始化控件事件
	 */
	private void initListener() {
		iv_commontitle_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isVisible is false while a sub-view covers the main fragment, so a first press
				// returns to the main view and a second press closes the activity.
				if (courseDetailMainFragment.isVisible() == false) {
					showCourseDetailMainView();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 重写物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (courseDetailMainFragment.isVisible() == false) {
					showCourseDetailMainView();
				} else {
					finish();
				}
				// Returning true marks the back key as consumed, so the default back handling does
				// not also run.
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	/**
	 * 切换界面
	 */
	@Override
	public void switchView(int viewID, Bundle args) {
		switch (viewID) {
		// 切换回当前课程详情界面
			case 0:
				// View 0 switches no fragment; it only records the title so the title bar shows it
				// now and on each later return to the main view.
				courseTitle = args.getString("courseTitle");
				tv_commontitle_title.setText(courseTitle);
				break;

			// 切换至课程简介界面
			case 1:
				// 标题
				tv_commontitle_title.setText("\u8bfe\u7a0b\u7b80\u4ecb");
				FragmentTransaction transaction_introduction = getSupportFragmentManager().beginTransaction();
				transaction_introduction.hide(courseDetailMainFragment);
				// A sub-view is reused only when the held fragment has the same type and is still
				// added: opening the catalog, going back, then opening it again shows the same
				// instance, while opening notes instead stores a new fragment in the field.
				if (fragment != null && fragment instanceof CourseIntroductionFragment && fragment.isAdded()) {
					// 存在则显示
					transaction_introduction.show(fragment);
				} else {
					fragment = new CourseIntroductionFragment();
					fragment.setArguments(args);
					// 加载
					transaction_introduction.add(R.id.ll_course_detail, fragment);
				}
				transaction_introduction.commit();
				break;

			// 切换至课程目录界面
			case 2:
				// 标题
				tv_commontitle_title.setText("\u76ee\u5f55");
				FragmentTransaction transaction_catalog = getSupportFragmentManager().beginTransaction();
				transaction_catalog.hide(courseDetailMainFragment);
				if (fragment != null && fragment instanceof CourseCatalogFragment && fragment.isAdded()) {
					// 存在则显示
					transaction_catalog.show(fragment);
				} else {
					// 加载列表
					fragment = new CourseCatalogFragment();
					// The extra key goes into the caller's bundle before it becomes the catalog's
					// arguments; only the catalog gets "typeCode" 1, and only notes get "viewType"
					// 0.
					args.putInt("typeCode", 1);
					fragment.setArguments(args);
					transaction_catalog.add(R.id.ll_course_detail, fragment);
				}
				transaction_catalog.commit();
				break;

			// 切换至课程笔记界面
			case 3:
				// 标题
				tv_commontitle_title.setText("\u7b14\u8bb0");
				FragmentTransaction transaction_note = getSupportFragmentManager().beginTransaction();
				transaction_note.hide(courseDetailMainFragment);
				if (fragment != null && fragment instanceof CourseNoteFragment && fragment.isAdded()) {
					// 存在则显示
					transaction_note.show(fragment);
				} else {
					// 加载列表
					fragment = new CourseNoteFragment();
					args.putInt("viewType", 0);
					fragment.setArguments(args);
					transaction_note.add(R.id.ll_course_detail, fragment);
				}
				transaction_note.commit();
				break;

			// 切换至课程评论界面
			case 4:
				// 标题
				tv_commontitle_title.setText("\u8bc4\u8bba");
				FragmentTransaction transaction_comment = getSupportFragmentManager().beginTransaction();
				transaction_comment.hide(courseDetailMainFragment);
				if (fragment != null && fragment instanceof CourseCommentFragment && fragment.isAdded()) {
					// 存在则显示
					transaction_comment.show(fragment);
				} else {
					// 加载列表
					fragment = new CourseCommentFragment();
					fragment.setArguments(args);
					transaction_comment.add(R.id.ll_course_detail, fragment);
				}
				transaction_comment.commit();
				break;

			// 切换至课程提问和解答界面
			case 5:
				// 标题
				tv_commontitle_title.setText("\u63d0\u95ee\u548c\u89e3\u7b54");
				FragmentTransaction transaction_FAQ_detail = getSupportFragmentManager().beginTransaction();
				transaction_FAQ_detail.hide(courseDetailMainFragment);
				if (fragment != null && fragment instanceof CourseFAQDetailFragment && fragment.isAdded()) {
					// 存在则显示
					transaction_FAQ_detail.show(fragment);
				} else {
					// 加载列表
					fragment = new CourseFAQDetailFragment();
					fragment.setArguments(args);
					transaction_FAQ_detail.add(R.id.ll_course_detail, fragment);
				}
				transaction_FAQ_detail.commit();
				break;

			// Any other view ID leaves the title and fragments unchanged.
			default:
				break;
		}
	}
}
