/*
 * Shows the course-center catalogue: each CourseCenterBean becomes a course_center_item row with
 * image, title, credit, whole minutes, end time and an enrol button whose look follows the
 * lesson's elective status. Tapping the image or the info area opens CourseDetailActivity with the
 * lesson uid, status and a fixed lesson type in a Bundle. Tapping the enrol button on a lesson
 * with a fee above zero shows a shared CustomDialog; on a free lesson it passes the lesson's flags
 * to the IChooseCourse callback given to the constructor. updatechooseStatus rewrites the status
 * of matching rows and redraws them.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.CourseCenterBean;
import com.brinovo.smartgate.ui.activity.CourseDetailActivity;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.view.ProgressView;
import com.brinovo.smartgate.widget.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class CourseCenterAdapter extends BaseAdapter {
	private List<CourseCenterBean> courseCenterBeans;
	private LayoutInflater mInflater = null;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	/**
	 * Receives the enrol request for free lessons; the adapter only forwards the lesson uid and
	 * its three flags and leaves the outcome to the caller.
	 */
	private IChooseCourse chooseCourse;
	private Context mContext;
	/**
	 * Created on the first paid-lesson tap and reused for all later ones, so only one prompt
	 * instance exists per adapter.
	 */
	private CustomDialog dialog;
	/**
	 * Status strings compared with each bean's elective status: index 0 means the lesson can be
	 * enrolled, 1 and 2 both draw the already-chosen button, 3 draws the pending-approval button.
	 */
	private String[] courseStatus = new String[] { "选修", "已选修", "重新选修", "审批中" };

	public void setData(List<CourseCenterBean> courseCenterBeans) {
		this.courseCenterBeans = courseCenterBeans;
		notifyDataSetChanged();
	}

	/**
	 * Dropping the list makes getCount return 0, which empties the view.
	 */
	public void clearData() {
		this.courseCenterBeans = null;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the existing list object, or adopts the given list when none is loaded, so
	 * earlier positions keep their rows.
	 */
	public void addData(List<CourseCenterBean> courseCenterBeans) {
		if (this.courseCenterBeans != null) {
			this.courseCenterBeans.addAll(courseCenterBeans);
		} else {
			this.courseCenterBeans = courseCenterBeans;
		}
		notifyDataSetChanged();
	}

	/**
	 * Implemented by the screen that owns the adapter; called at most once per bound button
	 * listener, with values read from the bean when the row was drawn.
	 */
	public interface IChooseCourse {
		public void choose(String courseId, String isAllowElective, String isAllowApprove, String hasGrade);
	}

	public CourseCenterAdapter(Context mContext, IChooseCourse chooseCourse) {
		this.mContext = mContext;
		this.chooseCourse = chooseCourse;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.study_snapshot);
	}

	/**
	 * Every row whose lesson uid matches gets the new status, not only the first; with no data
	 * loaded nothing is changed and no redraw is asked for.
	 */
	public void updatechooseStatus(String lessonUid, String elective_lessonStatus) {

		if (courseCenterBeans != null) {
			int temp = courseCenterBeans.size();
			for (int index = 0; index < temp; index++) {
				CourseCenterBean courseCenterBean = courseCenterBeans.get(index);
				if (lessonUid.equals(courseCenterBean.getLesson_uid())) {
					courseCenterBean.setElective_lessonStatus(elective_lessonStatus);
				}
			}
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return this.courseCenterBeans == null ? 0 : this.courseCenterBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes data is loaded; the list only asks for positions below getCount.
		return this.courseCenterBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final CourseCenterBean course = (CourseCenterBean) this.getItem(position);
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.course_center_item, null);
			holder = new ViewHolder();
			holder.iv_studysnapshot = (ImageView) convertView.findViewById(R.id.iv_studysnapshot);
			holder.iv_studycached = (ImageView) convertView.findViewById(R.id.iv_studycached);
			holder.tv_studytitle = (TextView) convertView.findViewById(R.id.tv_studytitle);
			holder.tv_studycredit = (TextView) convertView.findViewById(R.id.tv_studycredit);
			holder.tv_studyhours = (TextView) convertView.findViewById(R.id.tv_studyhours);
			holder.tv_studyendtime = (TextView) convertView.findViewById(R.id.tv_studyendtime);
			holder.tv_downloadstatus = (TextView) convertView.findViewById(R.id.tv_downloadstatus);
			holder.downloadprogress = (ProgressView) convertView.findViewById(R.id.downloadprogress);
			holder.iv_choose_type = (Button) convertView.findViewById(R.id.btn_ok);
			holder.rl_courseinfo = (RelativeLayout) convertView.findViewById(R.id.rl_courseinfo);
			holder.iv_study_select = (ImageView) convertView.findViewById(R.id.iv_study_select);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		String lessonImageUrl = course.getLessonImageUrl();
		// An empty or null URL skips the loader and sets the placeholder directly.
		if (!TextUtils.isEmpty(lessonImageUrl)) {
			imgLoader.displayImage(lessonImageUrl, holder.iv_studysnapshot, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				// A failed load puts back the placeholder so the row never stays blank or keeps a
				// recycled image.
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					((ImageView) view).setImageResource(R.drawable.study_snapshot);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			holder.iv_studysnapshot.setImageResource(R.drawable.study_snapshot);
		}

		final String lesson_name = course.getLesson_name();
		holder.tv_studytitle.setText(lesson_name);
		holder.tv_studycredit.setText(course.getLesson_integral() + "分");
		// Hours are a double turned into minutes and truncated toward zero by the int cast, e.g.
		// 0.755 hours gives about 45.3 and shows "45分钟".
		double minute = course.getLesson_hour() * 60;
		int second = (int) minute;
		holder.tv_studyhours.setText(second + "分钟");

		String studyendtime = course.getEnd_time();
		// The literal string "null" counts as a missing end time and shows the no-limit text.
		if (studyendtime != null && !("null").equals(studyendtime)) {

			holder.tv_studyendtime.setText(studyendtime);
		} else {

			holder.tv_studyendtime.setText("无限制");
		}
		final String lesson_uid = course.getLesson_uid();
		final String elective_lessonStatus = course.getElective_lessonStatus();

		// Opens the detail screen with the uid and status captured for this row; a new listener
		// replaces the old one on each bind.
		holder.rl_courseinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent courseDetailIntent = new Intent(mContext, CourseDetailActivity.class);
				Bundle args = new Bundle();
				args.putString("lessonUid", lesson_uid);
				args.putString("electiveLessonStatus", elective_lessonStatus);
				args.putString("lessonType", "0000");
				courseDetailIntent.putExtra("courseDetailArgs", args);
				mContext.startActivity(courseDetailIntent);
			}
		});
		// The selection icon, download progress and download status exist in the layout but are
		// always hidden in this list.
		holder.iv_study_select.setVisibility(View.GONE);

		holder.downloadprogress.setVisibility(View.GONE);
		holder.tv_downloadstatus.setVisibility(View.GONE);

		// The button is tagged with the lesson uid plus the view name, giving each lesson's button
		// its own tag.
		holder.iv_choose_type.setTag(lesson_uid + "iv_choose_type");
		// Clearing the listener first stops a recycled button from keeping the enrol action of an
		// earlier row when the status no longer allows enrolling.
		holder.iv_choose_type.setOnClickListener(null);
		if (courseStatus[0].equals(elective_lessonStatus)) {
			holder.iv_choose_type.setBackgroundResource(R.drawable.box_orange_stroke_normal);
			int color = mContext.getResources().getColor(R.color.color_base_orange);
			holder.iv_choose_type.setTextColor(color);
			holder.iv_choose_type.setText("选课");
			final String is_allow_elective = course.getIs_allow_elective();
			final String is_allow_approve = course.getIs_allow_approve();
			final String hasGrade = course.getHasGrade();
			holder.iv_choose_type.setOnClickListener(new View.OnClickListener() {
				// Belongs to this listener instance only, so a second tap after a successful
				// choose is ignored until the row is bound again and gets a fresh listener.
				private boolean clickable = true;

				@Override
				public void onClick(View v) {

					// The fee is read from the list at click time using the bound position, rather
					// than from the course captured when the row was drawn.
					Double lessonFee = courseCenterBeans.get(position).getLesson_fee();
					if(lessonFee >0){
						// The prompt tells the user to pay on the web site; its single button only
						// dismisses it, and setCancelable(false) blocks back-key dismissal.
						if (dialog == null) {
							dialog = new CustomDialog(mContext, R.style.Theme_dialog);
						}
						dialog.show();
						dialog.setCancelable(false);
						dialog.setDialogTitle("温馨提示");
						dialog.setDialogMessage("该课程不是免费课程，请登录web端进行付费");
						dialog.setDialogPositive("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								dialog.dismiss();
							}
						});
					}else{
						if (clickable) {
							chooseCourse.choose(lesson_uid, is_allow_elective, is_allow_approve, hasGrade);
							clickable = !clickable;
						}
					}
					

				}
			});
		} else if (courseStatus[1].equals(elective_lessonStatus) || courseStatus[2].equals(elective_lessonStatus)) {
			// Both chosen states share one greyed style and label; no click listener is attached,
			// so taps do nothing.
			holder.iv_choose_type.setBackgroundResource(R.drawable.box_gray_stroke_enable);
			int color = mContext.getResources().getColor(R.color.black_bg_enable);
			holder.iv_choose_type.setTextColor(color);
			holder.iv_choose_type.setText("已选");
		} else if (courseStatus[3].equals(elective_lessonStatus)) {
			holder.iv_choose_type.setBackgroundResource(R.drawable.box_gray_stroke_enable);
			int color = mContext.getResources().getColor(R.color.black_bg_enable);
			holder.iv_choose_type.setTextColor(color);
			holder.iv_choose_type.setText("审批中");
		}

		// Same navigation as the info area, so either part of the row opens the lesson detail.
		holder.iv_studysnapshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent courseDetailIntent = new Intent(mContext, CourseDetailActivity.class);
				Bundle args = new Bundle();
				args.putString("lessonUid", lesson_uid);
				args.putString("lessonType", "0000");
				args.putString("electiveLessonStatus", elective_lessonStatus);
				courseDetailIntent.putExtra("courseDetailArgs", args);
				mContext.startActivity(courseDetailIntent);
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		private ImageView iv_studysnapshot;
		private ImageView iv_studycached;
		private TextView tv_studytitle;
		private TextView tv_studycredit;
		private TextView tv_studyhours;
		private TextView tv_studyendtime;
		public ImageView iv_study_select;
		private ProgressView downloadprogress;
		public TextView tv_downloadstatus;
		public Button iv_choose_type;
		public RelativeLayout rl_courseinfo;
	}

}
