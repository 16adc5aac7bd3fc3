/*
 * Sets up the shared universal-image-loader instance and builds display options. init must run
 * once before ImageLoader is used, and getOptions builds per-call options that use one placeholder
 * for every non-loaded state.
 */
package com.brinovo.smartgate.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**universal-image-loader配置*/
public class ImageLoaderPartner {

	public static void init(Context context) {
		// LIFO ordering loads the most recently requested images first. MD5 names the disk cache
		// files, and only one decoded size per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * @param stubDrawable 加载中、地址为空及加载失败时显示的图片
	 */
	public static DisplayImageOptions getOptions(int stubDrawable) {
		// Caches in memory and on disk. RGB_565 uses two bytes per pixel instead of four and has
		// no transparency.
		return new DisplayImageOptions.Builder()
				.showStubImage(stubDrawable)
				.showImageForEmptyUri(stubDrawable)
				.showImageOnFail(stubDrawable)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
