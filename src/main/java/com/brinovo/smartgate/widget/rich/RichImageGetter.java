package com.brinovo.smartgate.widget.rich;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

import com.brinovo.smartgate.R;

/**
 * Image getter for rich text
 */
public class RichImageGetter implements Html.ImageGetter {
	private static final int DEFAULT_TEXT_SIZE = -1;
	private static final String TAG = RichImageGetter.class.getName();
	private float textSize;
	private Context context;
	private Resources resources;

	/**
	 * For a few operations only; normally use {@link #RichImageGetter(Context, float)}
	 */
	public RichImageGetter(Context context) {
		this(context, DEFAULT_TEXT_SIZE);
	}

	public RichImageGetter(Context context, float textSize) {
		if (textSize < DEFAULT_TEXT_SIZE) {
			throw new IllegalArgumentException("text size is wrong! " + textSize);
		}
		this.textSize = textSize;
		this.context = context;
		resources = context.getResources();
	}

	public Drawable getDrawable(String source) {
		Drawable image;

		try {
			int imageId = resources.getIdentifier(source, "drawable", context.getPackageName());

			if (imageId != 0) {
				image = resources.getDrawable(imageId);

				float scale = 1.0f;
				if (image != null && textSize != DEFAULT_TEXT_SIZE) {
					// scale from the default size (16dp) to textSize
					float densityDpi = 16.0f * resources.getDisplayMetrics().density;
					scale = 1.0f * textSize / densityDpi;
				}

				image.setBounds(0, 0,
						(int) (image.getIntrinsicWidth() * scale),
						(int) (image.getIntrinsicHeight() * scale));

				return image;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// sources that could not be turned into an image get the error drawable
		image = resources.getDrawable(R.drawable.zemoji_error);
		return image;
	}

	
	/**
	 * Wraps a drawable name as an img tag
	 * @param source
	 * @return <img src="drawable/1.png">
	 */
	public static String wrapLocalPictureSource(String source) {
		if (!TextUtils.isEmpty(source)) {
			//<img src="drawable/1.png">
			return "<img src=\"" + source + "\">";
		} else {
			return source;
		}
	}
}
