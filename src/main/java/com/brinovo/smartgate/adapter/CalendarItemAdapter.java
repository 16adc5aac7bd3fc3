/*
 * Lists schedule messages in a ListView, one row per UserNotifyMessage, showing its title, start
 * and end. Each row is inflated once and its three TextViews are cached in a ViewHolder stored as
 * the view tag, so recycled rows skip the lookups. The adapter reads from the list it was given,
 * so changes to that list appear after notifyDataSetChanged.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.UserNotifyMessage;

import java.util.List;

/**
 * 日程列表：名称、开始时间、结束时间
 */
public class CalendarItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<UserNotifyMessage> list;

	public CalendarItemAdapter(Context context, List<UserNotifyMessage> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getItem and getView are only called for positions below this
		// count, so they do not meet the null.
		return list != null ? list.size() : 0;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.calendar_list_item, null);
			holder.tv_schedule_title = (TextView) convertView.findViewById(R.id.tv_schedule_title);
			holder.tv_schedule_stime = (TextView) convertView.findViewById(R.id.tv_schedule_stime);
			holder.tv_schedule_etime = (TextView) convertView.findViewById(R.id.tv_schedule_etime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserNotifyMessage message = list.get(position);
		holder.tv_schedule_title.setText(message.getTitle());
		// The start label uses the message's creation time.
		holder.tv_schedule_stime.setText("开始：" + message.getCreateTime());
		holder.tv_schedule_etime.setText("结束：" + message.getEndTime());
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_schedule_title;
		TextView tv_schedule_stime;
		TextView tv_schedule_etime;
	}
}
