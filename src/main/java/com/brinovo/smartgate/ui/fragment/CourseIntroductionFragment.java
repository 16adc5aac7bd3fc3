/*
 * Shows a lesson introduction passed in the fragment arguments: onCreateView inflates the layout,
 * binds the text view, then copies the "lessonIntroduction" string into it.
 */
package com.brinovo.smartgate.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.common.base.BaseFragment;

/**
 * 类描述：课程简介
 */
public class CourseIntroductionFragment extends BaseFragment {

	private TextView tv_introduction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_introduction_fragment,
				container, false);
		// Must run before initData, which writes to the view bound here.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		tv_introduction = (TextView) view.findViewById(R.id.tv_introduction);
	}

	private void initData() {
		Bundle bundle = getArguments();
		// Requires arguments set before the view is created.
		String lessonIntroduction = bundle.getString("lessonIntroduction");
		// Null or empty text keeps the layout's default text.
		if(!TextUtils.isEmpty(lessonIntroduction)){
			tv_introduction.setText(lessonIntroduction);
		}
	}

}
