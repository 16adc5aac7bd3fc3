/*
 * Renders forum topic rows for a list widget. The SArrayAdapter base supplies the item storage, a
 * typed getItem and getLayoutInflater, so only getView is written here. Each row shows the title,
 * the author, a reply/visit pair, a time and an icon for flagged topics.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.app.SArrayAdapter;
import com.brinovo.smartgate.entity.ForumSecondListBean;

public class ForumSecondListAdater extends SArrayAdapter<ForumSecondListBean>{

	public ForumSecondListAdater(Context context) {
		super(context);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the layout and looks up its children only when nothing is recycled. Otherwise
		// it reuses the holder kept in the view's tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.forum_second_item, null);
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
		// The generic base returns ForumSecondListBean directly, so no cast is needed.
		ForumSecondListBean bean = getItem(position);
		holder.tv_title.setText(bean.getTopic_title());
		holder.tv_name.setText(bean.getCreate_user_name());
		holder.tv_time.setText(bean.getReply_times() + "/" + bean.getVisit_times());
		holder.tv_replaytimes.setText(bean.getTime());
		// Only "Y" makes the icon visible. Every other value, including null, sets it to GONE so a
		// reused row cannot keep an old icon.
		if("Y".equals(bean.getIs_creme())){
			holder.iv_fine.setVisibility(View.VISIBLE);
		}else{
			holder.iv_fine.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private static class ViewHolder{
		TextView tv_title;
		TextView tv_visittimes;
		TextView tv_name;
		TextView tv_time;
		TextView tv_replaytimes;
		ImageView iv_fine;
	}
}
