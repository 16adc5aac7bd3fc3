/*
 * Backs a path-style navigation list of course folders: the constructor seeds it with a single
 * root entry, changeData trims everything after a chosen index and may append a new folder, and
 * setSelected only moves the highlight. getView draws each entry with a shortened name, shows an
 * arrow after every entry but the last, and colours the selected index blue. The list is created
 * here and never replaced, so getCount is not zero after construction unless changeData is given a
 * negative index.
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
import com.brinovo.smartgate.entity.CourseFolderBean;

import java.util.LinkedList;
import java.util.List;

/**
 * 课程中心课程目录的导航封装方法导航栏适配器
 * 
 * 
 */

public class CourseFoldNaviAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	// 目录索引实体类集合
	private List<CourseFolderBean> courseFolderBeans;

	// 选择索引
	private int selectedIndex;

	public CourseFoldNaviAdapter(Context mContext) {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The root entry is added at construction so index 0 exists; changeData keeps index 0
		// whenever selectFolderIndex is zero or more.
		courseFolderBeans = new LinkedList<CourseFolderBean>();

		CourseFolderBean courseFolderBean = new CourseFolderBean();
		courseFolderBean.setFolder_name("全部分类");
		courseFolderBeans.add(courseFolderBean);

	}

	public int changeData(int selectFolderIndex, int position,
			CourseFolderBean courseFolderBean) {
		// Deletes from the end down to selectFolderIndex + 1 so that lower indices stay valid
		// while removing; e.g. with 4 entries and selectFolderIndex 1, indices 3 and 2 are removed
		// and 2 entries remain.
		for (int index = getCount() - 1; index > selectFolderIndex; index--) {
			courseFolderBeans.remove(index);
		}
		// Only a position above 1 appends the bean; otherwise the list simply ends at
		// selectFolderIndex, and that entry becomes the selected one.
		if (position > 1) {
			courseFolderBeans.add(courseFolderBean);
		}
		// The selection always lands on the last entry, and the same index is returned to the
		// caller.
		selectedIndex = courseFolderBeans.size() - 1;
		notifyDataSetChanged();
		return selectedIndex;
	}
	
	public void setSelected(int selectedIndex){
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();;
	}

	@Override
	public int getCount() {
		return courseFolderBeans == null ? 0 : courseFolderBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return courseFolderBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.course_center_navi_item,
					null);
			holder = new ViewHolder();
			holder.tv_folder_name = (TextView) convertView
					.findViewById(R.id.tv_folder_name);
			holder.iv_navi_arrow = (ImageView) convertView
					.findViewById(R.id.iv_navi_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourseFolderBean courseFolderBean = (CourseFolderBean) getItem(position);
		String folderName = courseFolderBean.getFolder_name();
		// Names longer than 5 characters keep their first 4 plus "...", e.g. a 7-character name
		// shows as 4 characters and the ellipsis; a name of exactly 5 stays whole.
		if (folderName.length() > 5) {
			folderName = folderName.substring(0, 4) + "...";
		}
		holder.tv_folder_name.setText(folderName);
		holder.iv_navi_arrow.setVisibility(position+1 == getCount() ? View.INVISIBLE
				: View.VISIBLE); //加1        数据集大小1   位置0
		//选中的索引和现位置Item的索引一样时修改底层色
		if (selectedIndex == position) {
			// Both branches set a colour because convertView may be a recycled row that still
			// shows another row's colour.
			int color = convertView.getContext().getResources()
					.getColor(R.color.color_blue);
			holder.tv_folder_name.setTextColor(color);
		}else{
			int color = convertView.getContext().getResources()
					.getColor(R.color.black_tv_dark);
			holder.tv_folder_name.setTextColor(color);
		}
		return convertView;
	}

	/**
	 * 
	 * 名称：ViewHolder.java <br>
	 * 内容：辅助类<br>
	 * 
	 */

	private static class ViewHolder {
		private TextView tv_folder_name;
		private ImageView iv_navi_arrow;
	}

}
