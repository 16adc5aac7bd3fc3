/*
 * Shows group members from maps keyed "user_name" and "status", with a photo taken from a cache
 * directory when a file named after the user exists. Rows use the ViewHolder pattern, and setData
 * swaps the list and refreshes.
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
import com.brinovo.smartgate.utils.ImageUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 群成员适配器：头像、昵称、在线状态
 */
public class ChatUsersAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> list;
	// 成员头像的缓存目录
	private String photoDir;

	public ChatUsersAdapter(Context context, List<Map<String, String>> list, String photoDir) {
		mContext = context;
		this.list = list;
		this.photoDir = photoDir;
	}

	public void setData(List<Map<String, String>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_user_item, null);
			holder.iv_user_photo = (ImageView) convertView.findViewById(R.id.iv_user_photo);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_user_status = (TextView) convertView.findViewById(R.id.tv_user_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> user = getItem(position);
		holder.tv_user_name.setText(user.get("user_name"));
		holder.tv_user_status.setText(user.get("status"));
		// The photo path is photoDir joined with the user name plus ".jpg".
		File photo = new File(photoDir, user.get("user_name") + ".jpg");
		if (photo.isFile()) {
			// The file is decoded on every bind, on the UI thread, and this adapter keeps no cache
			// of the result.
			holder.iv_user_photo.setImageBitmap(ImageUtils.getBitmap(photo.getPath()));
		} else {
			// The default image must be set explicitly, or a recycled row would keep the previous
			// member's photo.
			holder.iv_user_photo.setImageResource(R.drawable.user_head);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_user_photo;
		// 昵称、在线状态
		TextView tv_user_name, tv_user_status;
	}
}
