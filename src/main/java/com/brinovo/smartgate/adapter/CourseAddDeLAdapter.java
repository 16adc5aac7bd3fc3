/*
 * Binds a list of CourseBean lessons to course_common_item2 rows in an Android list, showing the
 * snapshot image, title, credit, duration in minutes, end time and a chosen/not-chosen marker.
 * Callers replace the data with setData, append a page with addData, or change only the selection
 * with setSelected, and each call asks the list to redraw. getView reuses rows through a
 * ViewHolder kept in the view tag. The showType value decides whether cache progress is drawn, and
 * selection is matched by lesson uid against selectedItems.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.CourseBean;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.view.ProgressView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class CourseAddDeLAdapter extends BaseAdapter {
	/**
	 * Backing rows; addData appends into this same list object, so the first list handed in must
	 * support addAll and is changed by later pages.
	 */
	private List<CourseBean> list;
	private LayoutInflater mInflater = null;
	private DisplayImageOptions options;
	private ImageLoader imgLoader;
	private boolean selectType;
	/**
	 * Lesson uids drawn as chosen; getView calls contains on it for every row, so setData, addData
	 * or setSelected must supply a non-null list before rows are drawn.
	 */
	private List<String> selectedItems;

	public void setData(List<CourseBean> list, int showType, List<String> selectedItems) {
		this.list = list;
		this.selectedItems = selectedItems;
		this.showType = showType;
		notifyDataSetChanged();
	}

	/**
	 * With nothing loaded yet the incoming list is adopted as is; otherwise its items are added to
	 * the end, keeping earlier positions unchanged.
	 */
	public void addData(List<CourseBean> list, int showType, List<String> selectedItems) {
		if (this.list == null) {
			this.list = list;
		} else {
			this.list.addAll(list);
		}
		this.showType = showType;
		this.selectedItems = selectedItems;
		notifyDataSetChanged();
	}

	public void setSelected( List<String> selectedItems) {
		this.selectedItems = selectedItems;
		notifyDataSetChanged();
	}

	/**
	 * A value of 1 hides download progress and status; any other value shows them for lessons
	 * whose cache progress is below 100.
	 */
	private int showType = 1;

	/**
	 * The image options use study_snapshot as the placeholder drawable; the showType argument is
	 * not read here, so the field keeps its default of 1 until setData or addData runs.
	 */
	public CourseAddDeLAdapter(Context mContext, int showType) {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.study_snapshot);
	}

	public int getCount() {
		// A null list yields zero rows, so the list is safe to show before any data arrives.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The item is fetched before the recycle check because both branches fill the same holder
		// from it.
		CourseBean course = (CourseBean) this.getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.course_common_item2, null);
			holder = new ViewHolder();
			holder.iv_studysnapshot = (ImageView) convertView.findViewById(R.id.iv_studysnapshot);
			holder.tv_studytitle = (TextView) convertView.findViewById(R.id.tv_studytitle);
			holder.tv_studycredit = (TextView) convertView.findViewById(R.id.tv_studycredit);
			holder.tv_studyhours = (TextView) convertView.findViewById(R.id.tv_studyhours);
			holder.tv_studyendtime = (TextView) convertView.findViewById(R.id.tv_studyendtime);
			holder.iv_study_select = (ImageView) convertView.findViewById(R.id.iv_study_select);
			holder.fl_studyprogress = (FrameLayout) convertView.findViewById(R.id.fl_studyprogress);
			holder.downloadprogress = (ProgressView) convertView.findViewById(R.id.downloadprogress);
			holder.tv_downloadstatus = (TextView) convertView.findViewById(R.id.tv_downloadstatus);
			holder.iv_optional = (ImageView) convertView.findViewById(R.id.iv_optional);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		imgLoader.displayImage(course.getLessonImageUrl(), holder.iv_studysnapshot, options, null);
		final String lesson_name = course.getLesson_name();
		final String lesson_uid = course.getLesson_uid();
		holder.tv_studytitle.setText(lesson_name);
		String studycredit = String.valueOf(course.getLesson_integral());
		holder.tv_studycredit.setText(studycredit + "分");
		// Lesson hours arrive as a string, are turned into minutes and rounded half-up to two
		// decimals, e.g. "1.5" gives 90.0 and is shown as "90.0分钟"; "0.333" gives 19.98.
		double minutes = Double.parseDouble(course.getLesson_hour()) * 60;
		BigDecimal minutesDecimal = new BigDecimal(minutes);
		double second = minutesDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		holder.tv_studyhours.setText(second + "分钟");
		String studyendtime = course.getEndTime();
		// The literal string "null" is treated the same as a missing end time, and both show the
		// no-limit text.
		if (studyendtime != null && !"null".equals(studyendtime)) {

			holder.tv_studyendtime.setText(studyendtime);
		} else {

			holder.tv_studyendtime.setText("无限制");
		}

		String trainTypeCode = course.getTrainTypeCode();
		// The optional marker appears only when the train type code equals "0000" exactly; any
		// other value, including null, hides it.
		if ("0000".equals(trainTypeCode)) {
			holder.iv_optional.setVisibility(View.VISIBLE);
		} else {
			holder.iv_optional.setVisibility(View.GONE);
		}
		holder.iv_study_select.setVisibility(View.VISIBLE);

		if (this.showType == 1) {
			holder.downloadprogress.setVisibility(View.GONE);
			holder.tv_downloadstatus.setVisibility(View.GONE);
		} else {

			int resCode = -1;
			float cache_progress = course.getCache_progress();
			// Fully cached lessons (progress 100 or more) hide progress and status even when
			// showType asks for them.
			if (cache_progress >= 100) {
				holder.downloadprogress.setVisibility(View.GONE);
				holder.tv_downloadstatus.setVisibility(View.GONE);
			} else {

				holder.downloadprogress.clearFocus();
				holder.downloadprogress.setClickable(false);
				holder.downloadprogress.setVisibility(View.VISIBLE);
				// Progress and status views are tagged with the lesson uid plus the view name, so
				// each tag is distinct per lesson and per view.
				holder.downloadprogress.setTag(lesson_uid + "downloadprogress");
				holder.downloadprogress.setStatus(1, cache_progress, resCode);
				holder.tv_downloadstatus.setVisibility(View.VISIBLE);
				holder.tv_downloadstatus.setTag(lesson_uid + "tv_downloadstatus");
				// Only rows after the first get the waiting text; the first row's status text is
				// left as the view already holds it.
				if (position != 0) {
					holder.tv_downloadstatus.setText("等待缓存");
				}
			}
		}
		holder.fl_studyprogress.setVisibility(View.GONE);
		// The select icon carries its row position as an Integer tag.
		holder.iv_study_select.setTag(Integer.valueOf(position));
		final int selectImageRes = selectedItems.contains(course.getLesson_uid()) ? R.drawable.school_choose
				: R.drawable.selected_no;
		holder.iv_study_select.setImageResource(selectImageRes);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView iv_studysnapshot;
		private TextView tv_studytitle;
		private TextView tv_studycredit;
		private TextView tv_studyhours;
		private TextView tv_studyendtime;
		public ImageView iv_study_select;
		public FrameLayout fl_studyprogress;
		private ProgressView downloadprogress;
		public TextView tv_downloadstatus;
		public ImageView iv_optional;
	}

}
