/*
 * Shows one courseware note or bookmark in a dialog-style screen, filled entirely from the
 * launching intent's extras, and can jump back into course learning at the bookmarked spot.
 * onCreate binds the views, fills them from the extras, then attaches the click listeners. The
 * close icon only finishes. The bookmark row forwards the lesson and train uids, the file name and
 * the saved position to CourseLearningActivity, then finishes.
 */
package com.brinovo.smartgate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;

/**
 * 学习台 课件笔记详情、书签详情 */

public class CoursewareNoteDetailActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout ll_bookmark;
	private TextView tv_checkpoints;
	private TextView tv_coursefile_title;
	private TextView tv_note_content;
	private TextView tv_note_createtime;
	private ImageView iv_close_button;
	/**
	 * Keeps the raw extra even when it fails the time-format check, so it is still forwarded as
	 * "bookmark" on a jump.
	 */
	private String cur_study_position;
	private String fileName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.courseware_note_dialog);
		initView();
		initDate();
		initListener();
	}

	private void initView() {
		ll_bookmark = (LinearLayout) findViewById(R.id.ll_bookmark);
		tv_checkpoints = (TextView) findViewById(R.id.tv_checkpoints);
		tv_coursefile_title = (TextView) findViewById(R.id.tv_coursefile_title);
		tv_note_content = (TextView) findViewById(R.id.tv_note_content);
		tv_note_createtime = (TextView) findViewById(R.id.tv_note_createtime);
		iv_close_button = (ImageView) findViewById(R.id.iv_close_button);
	}

	private void initDate() {
		Intent intent = getIntent();
		cur_study_position = intent.getStringExtra("cur_study_position");
		// Each of the three fields may have one or two digits, so "1:05:30" is shown, while
		// "105:30" or "01:05" hide the position row.
		if (!TextUtils.isEmpty(cur_study_position)&&cur_study_position.matches("[\\d]{1,2}:[\\d]{1,2}:[\\d]{1,2}")) {
			tv_checkpoints.setText(cur_study_position);
			tv_checkpoints.setVisibility(View.VISIBLE);
		}else{
			tv_checkpoints.setVisibility(View.GONE);
		}
		fileName = intent.getStringExtra("file_name");
		tv_coursefile_title.setText(fileName);
		tv_note_content.setText(intent.getStringExtra("note"));
		tv_note_createtime.setText(intent.getStringExtra("create_time"));
	}

	private void initListener() {
		iv_close_button.setOnClickListener(this);
		ll_bookmark.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close_button:
			finish();
			break;
		case R.id.ll_bookmark://跳转到指定页，指定位置
			Intent intent = new Intent(CoursewareNoteDetailActivity.this, CourseLearningActivity.class);
			String lessonUid = getIntent().getStringExtra("lessonUid");
			String trainUid = getIntent().getStringExtra("trainUid");
			// Returns without finishing, so the dialog stays open when either uid is missing or
			// empty.
			if (TextUtils.isEmpty(lessonUid)||TextUtils.isEmpty(trainUid)) {//不跳转
				return;
			}
			intent.putExtra("lesson_uid", lessonUid);
			intent.putExtra("train_uid", trainUid);
			intent.putExtra("fileName",fileName);
			intent.putExtra("bookmark", cur_study_position);
			startActivity(intent);
			// Finishing after the start keeps this detail screen off the back stack once learning
			// resumes.
			finish();
			break;
		default:
			break;
		}
	}
}
