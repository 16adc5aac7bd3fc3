/*
 * Loads one remote image into the head view through AsyncImageLoader with memory caching turned
 * on. If the loader returns a bitmap at once, it is shown; otherwise the launcher icon is shown as
 * a placeholder. When a delayed load finishes, the loader calls imageLoaded with the key, and the
 * view is found again by its tag. For that lookup to work, the tag set on the view must equal the
 * key passed to loadImage.
 */
package com.brinovo.smartgate.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.imagedownload.utils.AsyncImageLoader;
import com.brinovo.smartgate.imagedownload.utils.StringUtil;

public class TestActivity extends SherlockFragmentActivity implements AsyncImageLoader.ImageCallback{
	private ImageView iv_head;
	
	private AsyncImageLoader mAsyncImageLoader;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_title);
		
		iv_head = (ImageView) findViewById(R.id.head);
		mAsyncImageLoader=new AsyncImageLoader();
		mAsyncImageLoader.setCachInMemery(true);
		
		String iconUrl="http://files.example/fileroot/news//photo//87170c12-6dcc-4926-8b98-e96528ca9ee5/87170c12-6dcc-4926-8b98-e96528ca9ee5.jpg";
		
		// The key is the URL plus "-3". It is also set as the view's tag so that imageLoaded can
		// find this ImageView from the key alone.
		String imgKey=iconUrl+"-"+"3";
		iv_head.setTag(imgKey);
		// The save path is "/.image/" followed by the file name that StringUtil derives from the
		// URL.
		String savePath="/"
				+".image"
				+"/"+StringUtil.getFileNameFromUrl(iconUrl);
		Bitmap bitmap=mAsyncImageLoader.loadImage(this, imgKey, iconUrl,savePath,
				this);
		// A null return means the bitmap is not ready yet; the placeholder stays until the
		// callback supplies the image.
		if(bitmap==null){
			iv_head.setImageResource(R.drawable.ic_launcher);
		}else{
			iv_head.setImageBitmap(bitmap);
		}
	}

	@Override
	public void imageLoaded(Bitmap bitmap, String key) {
		// Searches the whole window for the view whose tag equals the key. If nothing matches, or
		// the match is not an ImageView, the bitmap is dropped.
		View view=getWindow().getDecorView().findViewWithTag(key);
		if(view!=null&&view instanceof ImageView){
			ImageView iv=(ImageView)view;
			if(bitmap!=null){
				iv.setImageBitmap(bitmap);
			}
		}
	}

}
