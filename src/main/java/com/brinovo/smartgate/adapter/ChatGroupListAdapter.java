/*
 * Shows chat groups with their name, online and member counts, and an unread badge, and filters
 * them by name. setData keeps a copy of all groups, and search replaces the displayed list with
 * the matches from that copy. getItem and getView read from the displayed list.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.ChatGroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表适配器：群名、在线人数/成员数、未读消息数
 */
public class ChatGroupListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChatGroupBean> list;
	// 搜索前的全部群组
	private List<ChatGroupBean> allList;

	public ChatGroupListAdapter(List<ChatGroupBean> list, Context context) {
		mContext = context;
		setData(list);
	}

	public void setData(List<ChatGroupBean> list) {
		// Because of the copy, later changes to the caller's list are not shown until setData is
		// called again. A null list becomes an empty one.
		this.allList = list == null ? new ArrayList<ChatGroupBean>() : new ArrayList<ChatGroupBean>(list);
		// Until a search runs, the displayed list is the same object as the full list.
		this.list = allList;
		notifyDataSetChanged();
	}

	/** 按群名搜索 */
	public void search(String condition) {
		// Filtering always starts from the full list, so each search replaces the previous results
		// instead of narrowing them. An empty condition matches every group, since contains("") is
		// true.
		list = new ArrayList<ChatGroupBean>();
		for (ChatGroupBean groupChatList : allList) {
			if (getName(groupChatList).contains(condition)) {
				list.add(groupChatList);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatGroupBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_group_item, null);
			holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.tv_group_sum = (TextView) convertView.findViewById(R.id.tv_group_sum);
			holder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatGroupBean groupChatList = getItem(position);
		holder.tv_group_name.setText(getName(groupChatList));
		// 在线人数/成员数
		holder.tv_group_sum.setText(groupChatList.getGroupOnlineSum() + "/" + groupChatList.getGroupMembersSum());
		// The badge is hidden for counts of zero or less, which also clears a badge left on a
		// recycled row.
		if (groupChatList.getUnread() > 0) {
			holder.tv_unread.setVisibility(View.VISIBLE);
			holder.tv_unread.setText(String.valueOf(groupChatList.getUnread()));
		} else {
			holder.tv_unread.setVisibility(View.GONE);
		}
		return convertView;
	}

	// 服务器列表的群有显示名，openfire列表的群只有群名
	private String getName(ChatGroupBean groupChatList) {
		return TextUtils.isEmpty(groupChatList.getNaturalName()) ? groupChatList.getGroupName()
				: groupChatList.getNaturalName();
	}

	private static class ViewHolder {
		// 群名、人数、未读数
		TextView tv_group_name, tv_group_sum, tv_unread;
	}
}
