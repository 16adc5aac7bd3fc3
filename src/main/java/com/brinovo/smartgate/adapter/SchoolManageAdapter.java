/*
 * Lists saved school sites. Each row shows the site name and account, an optional check mark, and
 * a highlighted look for the site whose service URL matches the cached user. The list is public
 * and is read directly on every call. isShow, fixed at construction, decides whether the
 * check-mark image appears at all. The user is read once from VCache in the constructor, so the
 * highlight follows the user cached at that moment.
 */
package com.brinovo.smartgate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.SchoolManagment;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.utils.VCache;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SchoolManageAdapter extends BaseAdapter {

	public List<SchoolManagment> schoolList;
	private LayoutInflater mInflater;
	/**
	 * Holds the row bound most recently; each getView call overwrites it before reading it.
	 */
	private SchoolManagment schoolInfo;
	private VUser user;
	private boolean isShow;
	public List<String> mData;


	public SchoolManageAdapter(Context context, List<SchoolManagment> list, boolean isShow) {
		this.schoolList = list;
		this.isShow = isShow;
		mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Read once here; every later getView compares against this same user's service URL.
		user = VCache.getCacheUser(context);
	}

	public int getCount() {
		return schoolList.size();
	}

	public Object getItem(int position) {
		return schoolList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listdetail, null);
			holder.item = (TextView) convertView.findViewById(R.id.name);
			holder.acount = (TextView) convertView.findViewById(R.id.acount);
			holder.school_choose = (ImageView) convertView.findViewById(R.id.school_choose);
			holder.school_icon = (ImageView) convertView.findViewById(R.id.school_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		schoolInfo = schoolList.get(position);
		holder.item.setText("网站:" + schoolList.get(position).getName());
		holder.acount.setText("账号:" + schoolList.get(position).getAccount());
		// With isShow false, the check image is removed from the layout entirely and isCheck is
		// never consulted.
		if (isShow) {
			holder.school_choose.setVisibility(View.VISIBLE);
			// The image reflects the entity's isCheck flag. It is set on every bind, so a recycled
			// row always shows the current item's state.
			if (schoolInfo.isCheck()) {
				holder.school_choose.setBackgroundResource(R.drawable.school_choose);
			} else {
				holder.school_choose.setBackgroundResource(R.drawable.selected_no);
			}
		} else {
			holder.school_choose.setVisibility(View.GONE);
		}
		// Both URLs are trimmed before comparing, so "a " and "a" match. Neither the item's nor
		// the user's service URL may be null.
		if (schoolInfo.getServiceUrl().trim().equals(user.getServiceUrl().trim())) {
			// Each branch sets the background, icon and both text colours together, so a recycled
			// row keeps no styling from its previous item.
			convertView.setBackgroundResource(R.color.color_white);
			holder.school_icon.setBackgroundResource(R.drawable.school_islogin);
			holder.item.setTextColor(mInflater.getContext().getResources().getColor(R.color.color_textcolor_select));
			holder.acount.setTextColor(mInflater.getContext().getResources().getColor(R.color.color_textcolor_select));
		} else {
			convertView.setBackgroundResource(R.color.un_select_bg);
			holder.school_icon.setBackgroundResource(R.drawable.school_img);
			holder.item.setTextColor(mInflater.getContext().getResources().getColor(R.color.color_unselect));
			holder.acount.setTextColor(mInflater.getContext().getResources().getColor(R.color.color_unselect));
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView school_choose;
		public ImageView school_icon;
		public TextView item;
		public TextView acount;
	}

}
