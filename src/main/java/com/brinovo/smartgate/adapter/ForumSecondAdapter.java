/*
 * Supplies forum topic rows to a list widget from a list that the caller passes in. The
 * constructor keeps a reference to that list and gets an inflater from the context. getCount,
 * getItem and getView all read the same list, so its size and order decide the rows. getView
 * inflates forum_second_item only when there is no recycled row, caches its children in a
 * ViewHolder tag, and then rebinds every field for the position.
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
import com.brinovo.smartgate.entity.ForumSecondListBean;

import java.util.List;

public class ForumSecondAdapter extends BaseAdapter{
	private List<ForumSecondListBean> list;
	private LayoutInflater mInflater;
	
	
	
	public ForumSecondAdapter(Context context,List<ForumSecondListBean> list) {
		super();
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ViewHolder holder;
		// A null convertView means no recycled row exists, so the child lookups run once here.
		// Reused rows skip the findViewById calls and take their holder from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.forum_second_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_visittimes = (TextView) convertView.findViewById(R.id.tv_visittimes);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_replaytimes = (TextView) convertView.findViewById(R.id.tv_replaytimes);
			holder.iv_fine = (ImageView) convertView.findViewById(R.id.iv_fine);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ForumSecondListBean bean = (ForumSecondListBean) getItem(position);
		holder.tv_title.setText(bean.getTopic_title());
		holder.tv_name.setText(bean.getCreate_user_name());
		// Joins the reply count and the visit count with a slash, so 12 replies and 340 visits
		// show as "12/340".
		holder.tv_time.setText(bean.getReply_times() + "/" + bean.getVisit_times());
		holder.tv_replaytimes.setText(bean.getTime());
		// Only the exact string "Y" shows the icon. Null or any other value sets it to GONE, which
		// also clears the icon on a recycled row that showed it before.
		if("Y".equals(bean.getIs_creme())){
			holder.iv_fine.setVisibility(View.VISIBLE);
		}else{
			holder.iv_fine.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_title;
		TextView tv_visittimes;
		TextView tv_name;
		TextView tv_time;
		TextView tv_replaytimes;
		ImageView iv_fine;
	}
	
	
}
