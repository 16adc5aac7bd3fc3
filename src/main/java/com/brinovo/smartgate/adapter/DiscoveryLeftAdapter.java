/*
 * Shows a list of service categories, putting each category's type name in a row and highlighting
 * the row at the marked position. Callers give the list with setData and choose the highlighted
 * row with setMark, and both calls refresh the list.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.ServiceCateBean;

import java.util.List;

public class DiscoveryLeftAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<ServiceCateBean> serviceCateBeans = null;
	/**
	 * -1 matches no row, so nothing is highlighted until setMark is called.
	 */
	private int selectPosition = -1;

	public DiscoveryLeftAdapter(Context mContext) {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<ServiceCateBean> serviceCateBeans) {
		this.serviceCateBeans = serviceCateBeans;
		notifyDataSetChanged();
	}

	public void setMark(int position) {
		this.selectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are not called before setData.
		return serviceCateBeans == null ? 0 : serviceCateBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return serviceCateBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeftViewHolder leftHolder = null;

		// A row is inflated and its holder cached in the tag only when no recycled view is passed
		// in.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.discovery_left_item, null);
			leftHolder = new LeftViewHolder();
			leftHolder.tv_catalog_name = (TextView) convertView.findViewById(R.id.tv_catalog_name);
			convertView.setTag(leftHolder);
		} else {
			leftHolder = (LeftViewHolder) convertView.getTag();
		}

		ServiceCateBean serviceCateBean = (ServiceCateBean) getItem(position);
		leftHolder.tv_catalog_name.setText(serviceCateBean.getTypeName());

		// The background is set in both branches because a recycled row may still carry the
		// highlight from another position.
		if (selectPosition == position) {
			convertView.setBackgroundResource(R.drawable.discovery_left_item_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.discovery_left_item_defuat);
		}

		return convertView;
	}

	private class LeftViewHolder {
		private TextView tv_catalog_name;
	}
}
