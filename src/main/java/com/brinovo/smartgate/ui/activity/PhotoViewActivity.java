/*
 * Shows one image full screen in a zoomable PhotoView, loaded with Universal Image Loader from the
 * "imgFileName" extra.
 */
package com.brinovo.smartgate.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.view.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏查看图片，可缩放；imgFileName为网络地址或本地文件路径
 */
public class PhotoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_view_activity);
		PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
		String imgFileName = getIntent().getStringExtra("imgFileName");
		if (!imgFileName.startsWith("http")) {
			imgFileName = "file://" + imgFileName;
		}
		ImageLoader.getInstance().displayImage(imgFileName, photoView,
				ImageLoaderPartner.getOptions(R.drawable.image_bg2));
	}
}
