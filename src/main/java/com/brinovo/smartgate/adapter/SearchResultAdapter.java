/*
 * Binds forum topics from a search into list rows, reusing recycled rows through a holder kept in
 * each row's tag. Items come from the SArrayAdapter base through getItem. Each row shows the
 * title, author, time, and view and reply counts. A marker icon's visibility follows the bean's
 * is_creme flag.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.app.SArrayAdapter;
import com.brinovo.smartgate.entity.ForumSecondListBean;

public class SearchResultAdapter extends SArrayAdapter<ForumSecondListBean> {
	
	private LayoutInflater mInflater;
	private Context context;
	public SearchResultAdapter(Context context) {
		super(context);
		this.context = context;
		// The inflater is fetched once here so that every getView call can reuse it.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse. A new row is inflated and its child
		// views are looked up once and cached in the holder. Otherwise the cached holder is read
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.forum_second_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_visittimes = (TextView) convertView.findViewById(R.id.tv_visittimes);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_replaytimes = (TextView) convertView.findViewById(R.id.tv_replaytimes);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_fine = (ImageView) convertView.findViewById(R.id.iv_fine);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ForumSecondListBean bean = getItem(position);
		holder.tv_title.setText(bean.getTopic_title());
		// Counts get a fixed label prefix with no separator. For example, a visit count of 12
		// shows as the label followed directly by 12.
		holder.tv_visittimes.setText("查看"+bean.getVisit_times());
		holder.tv_name.setText(bean.getCreate_user_name());
		holder.tv_time.setText(bean.getTime());
		holder.tv_replaytimes.setText("回复"+bean.getReply_times());
		// The marker shows when the flag is exactly "Y" or is null or empty. It is hidden for any
		// other value, such as "N". Both branches set visibility because a recycled row keeps
		// whatever state its last item left.
		if("Y".equals(bean.getIs_creme())||TextUtils.isEmpty(bean.getIs_creme())){
			holder.iv_fine.setVisibility(View.VISIBLE);
		}else{
			holder.iv_fine.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Holds a row's child views so that a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder{
		TextView tv_title;
		TextView tv_visittimes;
		TextView tv_name;
		TextView tv_replaytimes;
		TextView tv_time;
		ImageView iv_fine;
	}

}
