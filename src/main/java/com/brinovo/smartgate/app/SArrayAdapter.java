/*
 * Gives list adapters a shared LayoutInflater, the Universal Image Loader singleton and one set of
 * display options built from R.drawable.image_bg2. The constructor fills all three fields, and
 * displayImage hands every request to the loader with those options. Subclasses can reach the
 * inflater and loader through the getters.
 */
package com.brinovo.smartgate.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 默认图片加载
 *
 * @param <T>
 */
public class SArrayAdapter<T> extends ArrayAdapterCompat<T> {
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SArrayAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderPartner.getOptions(R.drawable.image_bg2);
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * ImageLoader must already be initialised with a configuration before this runs, since
     * getInstance alone does not configure it.
     */
    public void displayImage(String uri, ImageView imageView) {
        imageLoader.displayImage(uri, imageView, options);
    }
}
