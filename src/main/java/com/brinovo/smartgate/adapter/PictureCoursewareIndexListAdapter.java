/*
 * Shows picture thumbnails whose relative paths are appended to a root URL fixed at construction.
 * setData only replaces the list reference. getView hands each full URL to the shared Universal
 * Image Loader instance, which loads it asynchronously into the row's ImageView using display
 * options built from the study_snapshot drawable.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PictureCoursewareIndexListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	private String rootUrl;
	/**
	 * Starts as an empty list so the count is 0 before setData is called. Passing null to setData
	 * also gives a count of 0.
	 */
	private List<String> datas = new ArrayList<String>();;
	
	public PictureCoursewareIndexListAdapter(Context context,String rootUrl){
		this.rootUrl = rootUrl;
		mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.study_snapshot);
	}
	
	public void setData(List<String> datas){
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		// Inflates picture_courseware_index_list_item only for new rows; recycled rows reuse the
		// ImageView kept in the tag.
		if(convertView == null){
			viewCache = new ViewCache();
			convertView = mInflater.inflate(R.layout.picture_courseware_index_list_item, null);
			viewCache.tv_picture = (ImageView) convertView.findViewById(R.id.tv_picture);	
			convertView.setTag(viewCache);
		}else{
			viewCache = (ViewCache) convertView.getTag();
		}
				
		// Plain concatenation with no separator added: rootUrl "base/" and path "p1.jpg" give
		// "base/p1.jpg", so one of the two must carry the slash.
		String url =  rootUrl + datas.get(position);
		// The null listener means no load or failure callback is used; the result is only shown in
		// the view.
		imgLoader.displayImage(url, viewCache.tv_picture, options, null);
		return convertView;
	}
	
	class ViewCache{
		public ImageView tv_picture;
	}

}
