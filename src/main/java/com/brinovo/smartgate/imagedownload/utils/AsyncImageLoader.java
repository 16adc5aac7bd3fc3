/*
 * Loads images without blocking the caller. loadImage answers from a soft-reference memory cache
 * when it can; otherwise it checks the SD card and queues a ThreadPoolTask on a small pool. The
 * task reuses a file already saved at savePath, or downloads into a ".tmp" file, renames it and
 * decodes it. It then caches the bitmap and posts it through the Handler. The Handler finds the
 * callback stored under the key in mImageLoadingTasks, invokes it and removes the key, so a key
 * stays there only while its load is pending.
 */
package com.brinovo.smartgate.imagedownload.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brinovo.smartgate.widget.SToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;

/**
 * 功能描述/用法：下载图片管理<br/>
 * 1、初始化AsyncImageLoader<br/>
 * 2、loadImage
 *
 */
public class AsyncImageLoader {
	private static final String TAG = AsyncImageLoader.class.getSimpleName();
	private boolean     isSetCach = true;
	private static final int MAX_CACHE_SIZE = 20;
	/**
	 * Access order is true, so each get moves the entry to the end. MAX_CACHE_SIZE is only the
	 * initial capacity: entries leave when their referent is cleared or recycled, or on
	 * clearCache.
	 */
	private HashMap<String, SoftReference<Bitmap>> mBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
			MAX_CACHE_SIZE, 0.75f, true);

	/**
	 * Pending loads, keyed by caller key. Written by addToDownloadPool, by the Handler and by the
	 * rejection handler.
	 */
	private LinkedHashMap<String, ImageCallback> mImageLoadingTasks = new LinkedHashMap<String, ImageCallback>(0);

	// 线程池拒绝执行处理器
	private RejectedExecutionHandler mRejectedExecutionHandler = new RejectedExecutionHandler() {

		@Override
		public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
			// Runs when both threads are busy and the 10-slot queue is full. For example, with 2
			// running and 10 queued, a 13th task takes the place of the oldest queued one, and the
			// dropped task's callback is removed so it is never invoked.
			if (!executor.isShutdown()) {
				BlockingQueue<Runnable> loadTaskQueue = executor.getQueue();
				Runnable r = loadTaskQueue.poll();
				// poll returns null on an empty queue, and then nothing happens and the new task
				// is not run.
				if (r instanceof ThreadPoolTask) {
					String key = ((ThreadPoolTask) r).key;
					mImageLoadingTasks.remove(key);
					Log.d("tag", "---rejected task. " + key);
					// 重新放入等待队列
					boolean suc = loadTaskQueue.offer(task);
					// If the freed slot was taken meanwhile, the new task is lost, so its key is
					// removed to allow a later retry.
					if (!suc) {
						String curkey = ((ThreadPoolTask) task).key;
						mImageLoadingTasks.remove(curkey);
					}
				}
			}
		}
	};

	private IHandleNetBitmap mHandleBitmap;
	public void setCachInMemery(boolean isSetCach){
		this.isSetCach = isSetCach;
	}

	public static interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String key);
	}

	public static interface IHandleNetBitmap {
		Bitmap doWithNetBitmap(Bitmap netbitmap, String savePath);
	}

	private class ThreadPoolTask implements Runnable {

		String key;
		String imageurl;
		String savePath;
		int width;
		int height;

		public ThreadPoolTask(String key, String imageurl, String savePath,
				int width, int height) {
			this.key = key;
			this.imageurl = imageurl;
			this.savePath = savePath;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			File fi = new File(savePath);
			// A saved file is reused only when caching is on and the file is non-empty. If
			// decoding fails, the code falls through and downloads again.
			if (isSetCach && fi.exists() && fi.length() > 0) {
				Bitmap bm = null;
				if (width > 0 && height > 0) {
					bm = BitmapUtil.decodeFile(savePath, width, height);
				} else {
					bm = BitmapUtil.decodeFile(savePath);
				}
				if (bm != null) {
					if(isSetCach){
						addBitmapToCache(imageurl, bm);
					}
					refreshUi(key, bm);
					return;
				}
			}
			Bitmap bitmap = loadImageFromUrl(imageurl, savePath, width, height,
					"");
			if (bitmap != null) {
				if(isSetCach){
					addBitmapToCache(imageurl, bitmap);
				}
				refreshUi(key, bitmap);
			} else {
				// On failure the callback is not called. Removing the key on the Handler thread
				// lets a later loadImage with the same key queue a new task.
				handler.post(new Runnable() {
					@Override
					public void run() {
						mImageLoadingTasks.remove(key);
					}
				});
			}
		}
	}
	/**
	 * One core thread, up to two. The second thread starts only once the queue is full and idles
	 * out after 3 seconds.
	 */
	private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(1,
			2, 3, TimeUnit.SECONDS,
			new ArrayBlockingQueue<Runnable>(10), mRejectedExecutionHandler);

	public AsyncImageLoader() {
	}

	public void clearBitmap(){
		// Recycles every live cached bitmap but keeps the entries. getBitmapFromCache later
		// discards them because they are recycled.
		for (SoftReference<Bitmap> sf : mBitmapCache.values()) {
			if (sf != null) {
				Bitmap bm = sf.get();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
		}
		System.gc();
	}
	
	public Bitmap loadImage(final Context context, final String key, final String imageurl,
							final String savePath, final ImageCallback imageCallback) {
		// -1 sizes fail the "> 0" checks, so the image is decoded at full size.
		return loadImage(context, key, imageurl, savePath, imageCallback, -1, -1);
	}

	public Bitmap loadImage(final Context context, final String key, final String imageurl,
			final String savePath, final ImageCallback imageCallback,
			final int width, final int height) {
		return loadImage(context, key, imageurl, savePath, imageCallback,
				width, height, false);
	}

	/**
	 * 获取图片资源
	 * 
	 * @param key
	 *            获取缓存消息队列map键值，一般使用url
	 * @param imageurl
	 *            缓存资源
	 * @param savePath
	 *            缓存保存路径
	 * @param width
	 *            指定获取图片角的宽度
	 * @param height
	 *            指定缓存图片高度
	 * @return Bitmap if bitmap exist in mem cache return it, or start a thread
	 *         to load the image
	 */
	public Bitmap loadImage(final Context context, final String key, final String imageurl,
			final String savePath, final ImageCallback imageCallback,
			final int width, final int height, boolean isRequestAgain) {
		// Checks run in order: key, memory cache, savePath, SD card, then 1048576 bytes (1 MiB) of
		// free space. A null return means the result, if any, arrives later through the callback.
		if (TextUtils.isEmpty(key))
			return null;
		Bitmap bm;
		if(isSetCach){
			bm = getBitmapFromCache(imageurl);
			if (bm != null) {
				return bm;
			}
		}
		if (TextUtils.isEmpty(savePath))
			return null;
		if (!SDCardUtil.hasSDCard()) {
			SToast.makeText(context, "SD卡未挂载", Toast.LENGTH_SHORT)
					.show();
			return null;
		}
		if (!SDCardUtil.hasEnoughSpace(1048576L)) {
			SToast.makeText(context, "SD卡空间已满，无法加载更多内容",
					Toast.LENGTH_SHORT).show();
			return null;
		}
		// A second request for a pending key queues nothing and its callback is ignored. With
		// isRequestAgain, put replaces the stored callback, so both tasks report to the newest
		// one.
		if (!mImageLoadingTasks.containsKey(key) || isRequestAgain) {
			addToDownloadPool(key, imageurl, savePath, imageCallback, width,
					height);
		}
		return null;
	}

	// 添加下载任务到线程池
	private synchronized void addToDownloadPool(String key, String imageurl,
			String savePath, ImageCallback imageCallback, int width, int height) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(imageurl))
			return;
		// Registered before execute so the rejection handler and the Handler can find the key.
		mImageLoadingTasks.put(key, imageCallback);
		ThreadPoolTask task = new ThreadPoolTask(key, imageurl, savePath,
				width, height);
		Log.d("count", mThreadPoolExecutor.getTaskCount() + "");
		mThreadPoolExecutor.execute(task);
	}

	/**
	 * 清除缓存中的图片
	 */
	public void clearCache() {
		clearBitmap();
		// shutdownNow is permanent. Later execute calls reach the rejection handler, which ignores
		// them once the executor is shut down.
		mThreadPoolExecutor.shutdownNow();
		mBitmapCache.clear();
		mImageLoadingTasks.clear();

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bitmap resultBitmap = msg.obj == null ? null : (Bitmap) msg.obj;
			String key = msg.getData().getString("key");
			ImageCallback callback = mImageLoadingTasks.get(key);
			if (callback != null) {
				callback.imageLoaded(resultBitmap, key);
			}
			// Removed even when no callback was found, so the key can be requested again.
			mImageLoadingTasks.remove(key);
		}
	};

	private void refreshUi(String key, Bitmap bitmap) {
		Message msg = handler.obtainMessage();
		msg.obj = bitmap;
		Bundle b = new Bundle();
		b.putString("key", key);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	private Bitmap getBitmapFromCache(String url) {
		synchronized (mBitmapCache) {
			SoftReference<Bitmap> bitmap = mBitmapCache.get(url);
			if (bitmap != null) {
				final Bitmap bb = bitmap.get();
				if (bb != null && !bb.isRecycled()) {
					// Removing and re-putting moves the entry to the most-recent end. A cleared or
					// recycled reference is purged instead.
					mBitmapCache.remove(url);
					mBitmapCache.put(url, bitmap);
					return bb;
				} else {
					mBitmapCache.remove(url);
				}
			}
		}
		return null;
	}

	private void addBitmapToCache(String url, Bitmap bitmap) {
		synchronized (mBitmapCache) {
			mBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
	}

	public Bitmap loadImageFromUrl(String url, String savePath, int width,
			int height, String serviceUrl) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath))
			return bitmap;
		// 先下载到临时文件，成功后再重命名
		final String tempPath = savePath + ".tmp";
		ImageRequestPackage pack = new ImageRequestPackage(url);
		ImageDownloadListener downlistener = new ImageDownloadListener(tempPath);
		try {
			SmargateHttpClient.download(pack, downlistener, serviceUrl);
		} catch (Exception e) {
			// On any download exception the stream is closed and the temp file deleted before null
			// is returned.
			downlistener.closeStream();
			FileUtil.deleteFile(tempPath);
			return bitmap;
		}
		downlistener.closeStream();
		if (downlistener.isError()) {
			FileUtil.deleteFile(tempPath);
		} else {
			FileUtil.rename(tempPath, savePath);
			// A set mHandleBitmap takes precedence: it receives a null bitmap plus the saved path,
			// and width and height are ignored.
			if (mHandleBitmap != null) {
				bitmap = mHandleBitmap.doWithNetBitmap(null, savePath);
			} else if (width > 0 && height > 0) {
				bitmap = BitmapUtil.decodeFile(savePath, width, height);
			} else {
				bitmap = BitmapUtil.decodeFile(savePath);
			}
		}
		return bitmap;
	}

	public void setHandleNetBitmap(IHandleNetBitmap handleBitmap) {
		mHandleBitmap = handleBitmap;
	}

	/**
	 * 普通下载请求
	 */
	static class ImageRequestPackage extends AbstractRequestPackage {

		private String reqUrl;

		public ImageRequestPackage(String url) {
			reqUrl = url;
		}

		@Override
		public String getGetRequestParams() {
			return "";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String serverUrl) {
			return reqUrl;
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	static class ImageDownloadListener implements SmargateHttpClient.IDownloadListener {
		private String savePath;
		private FileOutputStream fos;
		private boolean isError;
		ImageDownloadListener(String path) {
			savePath = path;
		}

		@Override
		public void onProgressChanged(byte[] data, int offset, int count,
				int size) {
			try {
				// The stream opens lazily on the first chunk, creating parent directories.
				// FileOutputStream truncates an existing file. After an error, isError stays true
				// while later chunks are still written.
				if (fos == null) {
					File fi = new File(savePath);
					if (!fi.exists()) {
						File dir = fi.getParentFile();
						if (!dir.exists()) {
							dir.mkdirs();
						}
						fi.createNewFile();
					}
					fos = new FileOutputStream(fi);
				}
				fos.write(data, offset, count);
			} catch (Exception e) {
				isError = true;
				e.printStackTrace();
			}
		}

		boolean isError() {
			return isError;
		}

		/**
		 * A failed close also marks the download as failed, so loadImageFromUrl deletes the temp
		 * file instead of renaming it.
		 */
		private void closeStream() {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					isError = true;
				}
				fos = null;
			}
		}
	}
}
