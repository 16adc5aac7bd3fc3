/*
 * Shows the replies to a topic, inflating a new row for each reply with a floor number, replier
 * name, reply time and reply text. setData swaps the backing list wholesale and triggers a redraw.
 * getCount and getItem read the list directly, so it must be non-null whenever the adapter is
 * asked for rows.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.ReplayDetialBean;
import com.brinovo.smartgate.view.TextViewEdit;

import java.util.List;

/**
 * 话题适配器
 */

public class TopicAdapter extends BaseAdapter {
	private LayoutInflater mInflater;// 填充器
	private List<ReplayDetialBean> list;
	private String replay_content;
	private TextViewEdit tv_replay_content;
	public TopicAdapter(Context context, List<ReplayDetialBean> list) {
		// 获得填充器
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	public void setData(List<ReplayDetialBean> list) {
		this.list = list;
		// 刷新适配器
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view= mInflater.inflate(R.layout.forum_detail_replay, null);
		ImageView iv_header = (ImageView) view.findViewById(R.id.iv_header);
		TextView tv_replay_name = (TextView) view.findViewById(R.id.tv_replay_name);
		TextView tv_replay_time = (TextView) view.findViewById(R.id.tv_replay_time);
		tv_replay_content = (TextViewEdit) view.findViewById(R.id.tv_replay_content);
		ReplayDetialBean bean = (ReplayDetialBean) getItem(position);
		// Floor numbers are 1-based, so position 0 is labelled floor 1. The label is followed by
		// four spaces and the replier's name.
		tv_replay_name.setText((position + 1) + "楼" + "    "
				+ bean.getReply_user_name());
		// Dashes in the time are replaced with slashes, so a dash-separated date shows
		// slash-separated.
		tv_replay_time.setText(bean.getReply_time().replace("-", "/"));
		String content = bean.getReply_text();
		// The reply text is parsed as HTML twice. The first pass decodes entities, so escaped
		// markup becomes literal tags. The second pass, below, then strips those tags, leaving
		// plain text.
		String flag_text = Html.fromHtml(content).toString();
		tv_replay_content.appendText(Html.fromHtml(flag_text).toString());
		return view;
	}
}
