/*
 * Feeds a Gallery with images that seem to repeat without end. setData stores a URL list, and any
 * non-empty list reports Integer.MAX_VALUE positions that are mapped back into it by modulo. Each
 * image comes from the static imagesCache of DiscoveryDetailActivity, keyed by URL. A bundled
 * drawable is decoded when the cache holds nothing for that URL.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.ui.activity.DiscoveryDetailActivity;

import java.util.List;

/**
 * 说明：循环显示图片的画廊适配器
 */
public class GalleryFlowAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> urls;

	public GalleryFlowAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<String> urls) {
		this.urls = urls;
		// Notifying makes the gallery ask for the count again, so it goes from 0 to the endless
		// count as soon as URLs arrive.
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null or empty list gives 0 rows, so the widget never calls getView while urls.size()
		// is zero.
		return (urls == null || urls.isEmpty()) ? 0 : Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		int index = position % urls.size();
		return (Object) urls.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ImageView iv = new ImageView(mContext);
		// Wraps the position into the list: with 3 URLs, position 7 gives index 1.
		int index = position % urls.size();
		Bitmap iniBitmap = DiscoveryDetailActivity.imagesCache.get(urls.get(index));
		if (iniBitmap == null) {
			iniBitmap = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.study_snapshot);
		}
		iv.setImageBitmap(iniBitmap);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setAlpha(255);
		// Each image gets a fixed width of 160 pixels and fills the gallery's height.
		iv.setLayoutParams(new Gallery.LayoutParams(160, ViewGroup.LayoutParams.MATCH_PARENT));

		return iv;
	}
}
