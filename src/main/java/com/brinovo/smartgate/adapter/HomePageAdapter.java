package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.PhotoMessage;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.utils.VCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomePageAdapter extends BaseAdapter {
	private Context mContext;
	private List<PhotoMessage> list;
	private LayoutInflater mInflater;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;

	public HomePageAdapter(Context context, List<PhotoMessage> list) {
		super();
		this.mContext = context;
		this.list = list;
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.ico_school);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addData(List<PhotoMessage> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.homepage_item, null);
			holder.tv_homePage_Name = (TextView) convertView.findViewById(R.id.tv_homePage_Name);
			holder.tv_msg_count = (TextView) convertView.findViewById(R.id.tv_msg_count);
			holder.iv_homepage_icon = (ImageView) convertView.findViewById(R.id.iv_homepage_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoMessage bean = (PhotoMessage) getItem(position);
		holder.tv_homePage_Name.setText(bean.getNewsSubject());
		String url = bean.getPhotoUrl();
		holder.tv_homePage_Name.setTag(url);
		if (!TextUtils.isEmpty(url))
			imgLoader.displayImage(url, holder.iv_homepage_icon, options);
		if (bean.getNewsSubject().equalsIgnoreCase("消息公告")) {
			int count = VCache.getNewsUnreadCount(mContext);
			if (count > 0) {
				holder.tv_msg_count.setVisibility(View.VISIBLE);
				String countStr = (count > 99 ? "99+" : String.valueOf(count));
				holder.tv_msg_count.setText(countStr);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_homePage_Name;
		TextView tv_msg_count;
		ImageView iv_homepage_icon;
	}

}
