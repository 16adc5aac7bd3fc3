/*
 * Lists the folders of one course folder level: setData swaps in the caller's list and refreshes,
 * and getView shows each folder's name, its count in parentheses, and an arrow when the folder
 * reports children. Until setData is called the adapter shows nothing, because getCount treats a
 * null list as zero.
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
import com.brinovo.smartgate.entity.CourseFolderBean;

import java.util.List;

/**
 * 名称：CourseFolderAdapter1.java <br>
 * 内容：加载课程目录项<br>
 * 
 */

public class CourseFolderAdapter1 extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<CourseFolderBean> courseFolderBeans;

	public CourseFolderAdapter1(Context mContext) {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<CourseFolderBean> courseFolderBeans) {
		// The list is kept by reference, not copied, so later changes the caller makes to it
		// appear on the next refresh.
		this.courseFolderBeans = courseFolderBeans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return courseFolderBeans == null ? 0 : courseFolderBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return courseFolderBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.course_center_folder, null);
			holder = new ViewHolder();
			holder.tv_course_center_name = (TextView) convertView
					.findViewById(R.id.tv_course_center_name);
			holder.tv_course_sum = (TextView) convertView
					.findViewById(R.id.tv_course_sum);
			holder.iv_arrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourseFolderBean bean = (CourseFolderBean) getItem(position);
		holder.tv_course_center_name.setText(bean.getFolder_name());
		// The count is wrapped in parentheses, e.g. a count of 12 shows as "(12)".
		holder.tv_course_sum.setText("("+bean.getCount()+")");
		// Only the exact string "Y" shows the arrow; null or any other value hides it, and
		// INVISIBLE keeps the arrow's space in the row.
		if("Y".equals(bean.getHas_child())){
			holder.iv_arrow.setVisibility(View.VISIBLE);
		}else{
			holder.iv_arrow.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_course_center_name;
		private TextView tv_course_sum;
		public ImageView iv_arrow;
	}
}
