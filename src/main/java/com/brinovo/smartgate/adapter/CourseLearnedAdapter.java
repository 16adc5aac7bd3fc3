/*
 * Shows a list of courses already studied. Each row has a cover image, title, credits, duration in
 * minutes, end time, a marker for one train type code and a fixed repeat-study label. setData
 * replaces the list and addData appends further items, and both refresh the view. Tapping the text
 * block or the image opens the course detail screen, while tapping the progress view opens the
 * learning screen; each passes the lesson and train identifiers captured when the row was bound.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.CourseBean;
import com.brinovo.smartgate.ui.activity.CourseDetailActivity;
import com.brinovo.smartgate.ui.activity.CourseLearningActivity;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.view.ProgressView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

/**
 * 
 * 名称：CourseLearnedAdapter.java <br>
 * 内容：加载已学课程的数据<br>
 * 
 */

public class CourseLearnedAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<CourseBean> list;
	private ImageLoader imgLoader;
	private Context mContext;
	private DisplayImageOptions options;

	public CourseLearnedAdapter(Context mContext) {
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The loader is the library's shared singleton, and the display options are built once
		// here from the study_snapshot drawable.
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.study_snapshot);
	}

	public void setData(List<CourseBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void addData(List<CourseBean> list) {
		// With no list yet, the given list becomes the held list; otherwise its items are appended
		// to the held list, which is the same object first passed in, so the caller's original
		// list grows as well.
		if (this.list == null) {
			this.list = list;
		} else {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CourseBean course = (CourseBean) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.course_common_item2, null);
			holder = new ViewHolder();
			holder.iv_studysnapshot = (ImageView) convertView
					.findViewById(R.id.iv_studysnapshot);
			holder.tv_studytitle = (TextView) convertView
					.findViewById(R.id.tv_studytitle);
			holder.tv_studycredit = (TextView) convertView
					.findViewById(R.id.tv_studycredit);
			holder.tv_studyhours = (TextView) convertView
					.findViewById(R.id.tv_studyhours);
			holder.tv_studyendtime = (TextView) convertView
					.findViewById(R.id.tv_studyendtime);
			holder.tv_studystatus = (TextView) convertView
					.findViewById(R.id.tv_studystatus);
			holder.progressview = (ProgressView) convertView
					.findViewById(R.id.progressview);
			holder.rl_courseinfo = (RelativeLayout) convertView
					.findViewById(R.id.rl_courseinfo);
			holder.iv_optional = (ImageView) convertView
					.findViewById(R.id.iv_optional);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		imgLoader.displayImage(course.getLessonImageUrl(),
				holder.iv_studysnapshot, options, null);
		// These final copies let the anonymous click listeners capture this row's identifiers;
		// because the listeners are set again on every bind, a recycled row never opens the course
		// it showed before.
		final String lesson_name = course.getLesson_name();
		final String lesson_uid = course.getLesson_uid();
		final String train_uid = course.getTrain_uid();

		holder.tv_studytitle.setText(lesson_name);
		String studycredit = String.valueOf(course.getLesson_integral());
		holder.tv_studycredit.setText(studycredit + "分");
		// lesson_hour is a string of hours converted to minutes and rounded half-up to two
		// decimals, e.g. "1.5" gives 90.0 and "0.3333" gives 20.0; a non-numeric value makes
		// parseDouble throw.
		double second = new BigDecimal(Double.parseDouble(course
				.getLesson_hour()) * 60).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		holder.tv_studyhours.setText(second + "分钟");
		final String studyendtime = course.getEndTime();
		// Both a null value and the literal text "null" count as having no end time, and the
		// unlimited label is shown instead.
		if (studyendtime != null && !"null".equals(studyendtime)) {
			holder.tv_studyendtime.setText(studyendtime);
		} else {
			holder.tv_studyendtime.setText("无限制");
		}

		final String trainTypeCode = course.getTrainTypeCode();
		// Only trainTypeCode "0000" shows the iv_optional marker; GONE removes it from the layout
		// rather than leaving an empty space.
		if ("0000".equals(trainTypeCode)) {
			holder.iv_optional.setVisibility(View.VISIBLE);
		} else {
			holder.iv_optional.setVisibility(View.GONE);
		}

		// Every row gets the same status text, whatever the course.
		holder.tv_studystatus.setText("重复学习");

		// 文字的点击
		holder.rl_courseinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CourseDetailActivity.class);
				Bundle courseDetailArgs = new Bundle();
				courseDetailArgs.putString("lessonUid", lesson_uid);
				courseDetailArgs.putString("trainUid", train_uid);
				courseDetailArgs.putString("lessonType", "0001");
				intent.putExtra("courseDetailArgs", courseDetailArgs);
				mContext.startActivity(intent);
			}
		});

		// 图标点击
		holder.iv_studysnapshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CourseDetailActivity.class);
				Bundle courseDetailArgs = new Bundle();
				courseDetailArgs.putString("lessonUid", lesson_uid);
				courseDetailArgs.putString("trainUid", train_uid);
				courseDetailArgs.putString("lessonType", "0001");
				intent.putExtra("courseDetailArgs", courseDetailArgs);
				mContext.startActivity(intent);
			}
		});

		// 已学完，进度显示已学进度
		holder.progressview.setStatus(2, 0.0f,-1);
		// Unlike the detail clicks, this one passes the row's own trainTypeCode as lessonType and
		// sends the identifiers as plain extras, not inside a bundle.
		holder.progressview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						CourseLearningActivity.class);
				intent.putExtra("lesson_uid", lesson_uid);
				intent.putExtra("train_uid", train_uid);
				intent.putExtra("lessonType", trainTypeCode);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches each row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		private ImageView iv_studysnapshot;
		private TextView tv_studytitle;
		private TextView tv_studycredit;
		private TextView tv_studyhours;
		private TextView tv_studyendtime;
		public TextView tv_studystatus;
		private ProgressView progressview;
		public RelativeLayout rl_courseinfo;
		public ImageView iv_optional;
	}
}
