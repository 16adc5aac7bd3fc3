/*
 * Binds a list of ServiceInfoBean entries into grid cells. Each cell shows a logo, a name, a user
 * count and a background color picked from six colors by hashing the name. setData swaps in the
 * list and triggers a redraw, and getCount treats a null list as empty, so getView only runs once
 * data is set. The viewType given at construction decides whether a cell shows its entry icon:
 * type 2 shows it and wires its click to LonginEntryUtil.loginEntry with the bean's account,
 * password, URL, register code, type and name. Logos load asynchronously through the shared
 * ImageLoader singleton.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.ServiceInfoBean;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.utils.LonginEntryUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiscoveryGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<ServiceInfoBean> serviceInfoBeans;
	/**
	 * Chooses how getView treats the entry icon: 0 and 1 hide it and 2 shows it. Any other value
	 * leaves the icon's visibility as the recycled cell last had it. The constructor always
	 * overwrites the default of 1.
	 */
	private int viewType = 1;
	/**
	 * Holds the last non-negative name hash. Because it is a field, a row with an empty name
	 * reuses the value from the row bound before it, or 0 before any row.
	 */
	private int hashCode;

	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	private FragmentActivity activity;

	public DiscoveryGridViewAdapter(FragmentActivity activity, int viewType) {
		this.activity = activity;
		this.viewType = viewType;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = ImageLoader.getInstance();// 获得图片加载实例
		// Built once and reused for every logo request in getView.
		options = ImageLoaderPartner.getOptions(R.drawable.study_snapshot);
	}

	/**
	 * Stores the caller's list reference without copying it, so later edits to that list appear
	 * only after another setData or notifyDataSetChanged.
	 */
	public void setData(List<ServiceInfoBean> serviceInfoBeans) {
		this.serviceInfoBeans = serviceInfoBeans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return serviceInfoBeans == null ? 0 : serviceInfoBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no null check here because it is reached only for positions below getCount,
		// which stays 0 while the list is null.
		return serviceInfoBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever setData reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder gridHolder = null;

		// Subviews are inflated and cached only for a new cell. Recycled cells reuse the holder
		// stored in the tag, so every subview below must be set again on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.discovery_grid_item, null);
			gridHolder = new GridViewHolder();
			gridHolder.ll_body_info = (LinearLayout) convertView.findViewById(R.id.ll_body_info);
			gridHolder.iv_body_img = (ImageView) convertView.findViewById(R.id.iv_body_img);
			gridHolder.tv_body_name = (TextView) convertView.findViewById(R.id.tv_body_name);
			gridHolder.tv_body_number = (TextView) convertView.findViewById(R.id.tv_body_number);
			gridHolder.iv_entry = (ImageView) convertView.findViewById(R.id.iv_entry);
			convertView.setTag(gridHolder);
		} else {
			gridHolder = (GridViewHolder) convertView.getTag();
		}

		ServiceInfoBean serviceInfoBean = (ServiceInfoBean) getItem(position);
		String service_logo = serviceInfoBean.getService_logo();
		// When the logo is empty no image request is made, and a recycled cell keeps the image its
		// previous item displayed.
		if (!TextUtils.isEmpty(service_logo)) {
			imgLoader.displayImage(service_logo, gridHolder.iv_body_img, options, null);
		}

		String name = serviceInfoBean.getCommany_name();
		gridHolder.tv_body_name.setText(name);

		// Appends a fixed suffix to the user count, e.g. 120 becomes "120人在学".
		gridHolder.tv_body_number.setText(new StringBuilder().append(serviceInfoBean.getService_users()).append("人在学").toString());

		/*
		 * 跳转接口与地址
		 */
		switch (viewType) {
		case 0:
			gridHolder.iv_entry.setVisibility(View.GONE);
			break;
		case 1:
			gridHolder.iv_entry.setVisibility(View.GONE);
			break;
		// The listener is replaced on every bind, and the final locals capture this row's values,
		// so a recycled cell logs in with the item it currently shows.
		case 2:
			gridHolder.iv_entry.setVisibility(View.VISIBLE);
			final String server_url = serviceInfoBean.getServiceUrl();
			final String accountno = serviceInfoBean.getAccount();// 本地账号
			final String companyName = serviceInfoBean.getCommany_name();// 学校名字
			final String serviceNo = serviceInfoBean.getRegister_code();// 注册码
			final int type = serviceInfoBean.getType();// 类型

			serviceInfoBean.getServiceUserName();// 远程的用户
			serviceInfoBean.getServicePassword();

			final String password = serviceInfoBean.getPassword();

			gridHolder.iv_entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LonginEntryUtil util = new LonginEntryUtil();
					util.loginEntry(activity, accountno, password, server_url, serviceNo, type, companyName);
				}
			});
			break;
		}

		/**
		 * 特殊用法，根据名字hash取 对应的背景色，如果hashCode<0，取绝对值 ，然后对6取模
		 */
		if (!TextUtils.isEmpty(name)) {
			// Example: a hash of -17 becomes 17, and 17 % 6 = 5 selects color_btn_bg5.
			// Integer.MIN_VALUE stays negative after negation, its remainder is negative, and no
			// case below applies.
			hashCode = name.hashCode();
			if (hashCode < 0) {
				hashCode *= -1;
			}
		}

		// Because String.hashCode is deterministic, the same name always maps to the same color
		// across rows and sessions.
		switch (hashCode % 6) {
		case 0:
			gridHolder.ll_body_info.setBackgroundColor(activity.getResources().getColor(R.color.color_btn_bg0));
			break;
		case 1:
			gridHolder.ll_body_info.setBackgroundColor(activity.getResources().getColor(R.color.color_btn_bg1));
			break;
		case 2:
			gridHolder.ll_body_info.setBackgroundColor(activity.getResources().getColor(R.color.color_btn_bg2));
			break;
		case 3:
			gridHolder.ll_body_info.setBackgroundColor(activity.getResources().getColor(R.color.color_btn_bg3));
			break;
		case 4:
			gridHolder.ll_body_info.setBackgroundColor(activity.getResources().getColor(R.color.color_btn_bg4));
			break;
		case 5:
			gridHolder.ll_body_info.setBackgroundColor(activity.getResources().getColor(R.color.color_btn_bg5));
			break;
		}

		return convertView;
	}

	private class GridViewHolder {
		public LinearLayout ll_body_info;
		private ImageView iv_body_img;
		private TextView tv_body_name;
		private TextView tv_body_number;
		private ImageView iv_entry;
	}
}
