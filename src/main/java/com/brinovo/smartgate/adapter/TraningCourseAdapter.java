/*
 * Shows training courses as rows with a name, validity period and status label, reusing recycled
 * rows through a ViewCache kept in each row's tag. setData replaces the course list. addData
 * appends a batch, or adopts the given list when the current one is empty. Each then calls
 * notifyDataSetChanged. getView maps a course's integer status to a label and an enabled state.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.TraingCourseInfoBean;

import java.util.ArrayList;
import java.util.List;

public class TraningCourseAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private List<TraingCourseInfoBean> mTraingCourses = new ArrayList<TraingCourseInfoBean>();

	public class ViewCache {
		public TextView tv_course_name;
		public TextView tv_course_duration_time;
		public TextView tv_course_status;
		public ImageView iv_divier_line;
	}
	
	/**
	 * These are the three status codes handled in getView, though the switch there matches the
	 * literal values.
	 */
	private static final int UNSTART = -1;	// 未开始
	private static final int ONGOING = 0;	// 进行中
	private static final int FINISH = 1;	// 已结束
	
	public TraningCourseAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 设置数据
	 * 
	 * @param traingCourses 培训课程信息列表
	 */
	public void setData(List<TraingCourseInfoBean> traingCourses) {
		// The list is kept by reference, so later addData calls append to this same object.
		mTraingCourses = traingCourses;
		notifyDataSetChanged();
	}
	
	/**
	 * 添加数据
	 * 
	 * @param traingCourses 培训课程信息列表
	 */
	public void addData(List<TraingCourseInfoBean> traingCourses) {
		// 如果数据源不存在，则从新设置
		if (mTraingCourses.size() <= 0) {
			// When empty, the given list is adopted by reference rather than copied in.
			mTraingCourses = traingCourses;
		} else {
			mTraingCourses.addAll(traingCourses);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (mTraingCourses == null ? 0 : mTraingCourses.size());
	}

	@Override
	public Object getItem(int position) {
		return (mTraingCourses.size() < 0 ? null : mTraingCourses.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache vc = null;
		if (convertView == null) {
			vc = new ViewCache();
			// Passing parent with false applies the row layout's params without attaching the row;
			// the list view adds it itself.
			convertView = mInflater.inflate(R.layout.training_course_list_item, parent, false);
			vc.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
			vc.tv_course_duration_time = (TextView) convertView.findViewById(R.id.tv_course_duration_time);
			vc.tv_course_status = (TextView) convertView.findViewById(R.id.tv_course_status);
			vc.iv_divier_line = (ImageView) convertView.findViewById(R.id.iv_divier_line);
			convertView.setTag(vc);
		} else {
			vc = (ViewCache) convertView.getTag();
		}
		
		vc.tv_course_name.setText(mTraingCourses.get(position).getTrainName());
		vc.tv_course_duration_time.setText(mTraingCourses.get(position).getValidatePeroid());
		// Statuses -1 and 1 disable the label and 0 enables it, so only an ongoing course shows in
		// the enabled style. For example, status 1 sets the finished text with the label disabled.
		switch (mTraingCourses.get(position).getStatus()) {
		case -1:
			vc.tv_course_status.setText("未开始");
			vc.tv_course_status.setEnabled(false);
			break;
		
		case 0:
			vc.tv_course_status.setText("进行中");
			vc.tv_course_status.setEnabled(true);
			break;
			
		case 1:
			vc.tv_course_status.setText("已结束");
			vc.tv_course_status.setEnabled(false);
			break;

		// Any other code changes nothing, so a recycled row keeps the previous course's label text
		// and enabled state.
		default:
			break;
		}
		
		return convertView;
	}
}
