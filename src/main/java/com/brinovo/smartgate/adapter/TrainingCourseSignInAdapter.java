/*
 * Lists sign-in records as rows showing each record's sign-in time, reusing recycled rows through
 * a ViewCache kept in the row tag. setData replaces the record list. addData appends a further
 * batch, or adopts the given list when the current one is empty. Both call notifyDataSetChanged so
 * the list redraws.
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
import com.brinovo.smartgate.entity.SignInRecordBean;

import java.util.ArrayList;
import java.util.List;

public class TrainingCourseSignInAdapter extends BaseAdapter {
		
	private LayoutInflater mInflater;
	
	/**
	 * Starts as an empty list so that addData can check its size before any data has been set.
	 */
	private List<SignInRecordBean> mSignRecords = new ArrayList<SignInRecordBean>();
	
	public class ViewCache {
		public ImageView iv_sign_in_icon;
		public ImageView iv_divier_line;
		public TextView tv_sign_in_time;
	}
	
	public TrainingCourseSignInAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(List<SignInRecordBean> signRecords) {
		// The caller's list is kept by reference, so later addData calls append to that same list
		// object.
		mSignRecords = signRecords;
		notifyDataSetChanged();
	}
	
	/**
	 * 添加数据
	 * 
	 * @param signRecords 签到记录
	 */
	public void addData(List<SignInRecordBean> signRecords) {
		// 如果数据源不存在，则从新设置
		if (mSignRecords.size() <= 0) {
			// When empty, the given list is adopted by reference rather than copied in.
			mSignRecords = signRecords;
		} else {
			// Appended records follow the existing ones in arrival order.
			mSignRecords.addAll(signRecords);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (mSignRecords == null ? 0 : mSignRecords.size());
	}

	@Override
	public Object getItem(int position) {
		return (mSignRecords == null ? null : mSignRecords.get(position));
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
			// Passing parent with false applies the row layout's own layout params without
			// attaching the row; the list view adds the row itself.
			convertView = mInflater.inflate(R.layout.signin_record_list_item, parent, false);
			vc.iv_sign_in_icon = (ImageView) convertView.findViewById(R.id.iv_sign_in_icon);
			vc.iv_divier_line = (ImageView) convertView.findViewById(R.id.iv_divier_line);
			vc.tv_sign_in_time = (TextView) convertView.findViewById(R.id.tv_sign_in_time);
			convertView.setTag(vc);
		} else {
			vc = (ViewCache) convertView.getTag();
		}
		
		// Only the time is set for each row; the icon and divider keep their layout defaults.
		vc.tv_sign_in_time.setText(mSignRecords.get(position).getSignTime());
		
		return convertView;
	}

}
