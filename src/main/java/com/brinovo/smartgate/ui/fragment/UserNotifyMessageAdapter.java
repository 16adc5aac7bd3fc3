/*
 * Binds UserNotifyMessage items to list rows for display. getView reuses recycled rows through a
 * ViewHolder stored in the row's tag, then fills in the title, HTML content, time and unread
 * marker. It hands the avatar URL to the inherited image loader.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.app.SArrayAdapter;
import com.brinovo.smartgate.entity.UserNotifyMessage;

public class UserNotifyMessageAdapter extends SArrayAdapter<UserNotifyMessage> implements View.OnClickListener {
	
	/**
	 * Caches each row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		
		  TextView title;

		TextView content;

		TextView time;

		ImageView photo_url;

		ImageView check;

		ImageView type;
		
	}
	
	private Context context;
	
	public UserNotifyMessageAdapter(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// A null convertView means there is no recycled row, so a new row is inflated and its
		// holder is attached as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.user_notify_message_item, null);

            holder.photo_url = (ImageView) convertView.findViewById(R.id.photourl);
            holder.title = (TextView) convertView.findViewById(R.id.new_reports_title);
            holder.content = (TextView) convertView.findViewById(R.id.new_reports_content);
            holder.time = (TextView) convertView.findViewById(R.id.new_reports_time);
            holder.type = (ImageView) convertView.findViewById(R.id.new_reports_type);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		UserNotifyMessage notifyMessage = getItem(position);

        holder.title.setText(notifyMessage.getTitle());
        // The content is parsed as HTML twice. The first pass turns escaped entities into markup
        // text, and the second renders that markup, so "&lt;b&gt;Hi&lt;/b&gt;" ends up as a bold
        // "Hi".
        holder.content.setText(Html.fromHtml(Html.fromHtml(notifyMessage.getContent().toString()).toString()));
        holder.time.setText(notifyMessage.getCreateTime());

        String avatarUrl = notifyMessage.getPhotoUrl();
        // The unread marker shows unless isRead starts with "Y", so "N" shows it. INVISIBLE keeps
        // the marker's space so the row layout does not shift.
        holder.type.setVisibility(notifyMessage.getIsRead().startsWith("Y") ? View.INVISIBLE : View.VISIBLE);

		Log.e("UserNotifyMessageAdapter", "avatarUrl = " + avatarUrl);
		displayImage(avatarUrl, holder.photo_url);
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
    }

}
