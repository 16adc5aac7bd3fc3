/*
 * Image helpers: resizeBitmap shrinks a content Uri to fit a box using two decoding passes through
 * decode, saveBitmap writes JPEG files, and getRoundedCornerBitmap masks a bitmap to rounded
 * corners.
 */
package com.brinovo.smartgate.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**图片压缩、保存工具类*/
public class ImageUtils {

	/**
	 * 按比例缩小图片，使其不超过maxWidth×maxHeight；无法解码时返回null
	 */
	public static Bitmap resizeBitmap(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions without allocating pixels. decode reopens the
		// stream for the real decode because the first stream is consumed.
		options.inJustDecodeBounds = true;
		decode(context, uri, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the sample size while both halved dimensions still reach the limits: 4000x3000
		// into 800x600 goes to 2, then 4 (1000x750), and stops before 8 (500x375).
		while (options.outWidth / (sampleSize * 2) >= maxWidth
				&& options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = decode(context, uri, options);
		if (bitmap == null) {
			return null;
		}
		// The power-of-two decode is still at least the target size, so an exact scale finishes
		// the job: 1000x750 scaled by 0.8 becomes 800x600.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
		// The unscaled decode is recycled only when a new bitmap was produced, since
		// createScaledBitmap may return its input.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * 以JPEG格式保存图片
	 */
	public static void saveBitmap(Context context, File file, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality is 90. JPEG has no alpha channel, so transparent areas are not preserved.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	public static void saveBitmap(Context context, String path, Bitmap bitmap) {
		try {
			saveBitmap(context, new File(path), bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle acts as a mask: with SRC_IN the bitmap is drawn only where the
		// mask is opaque, and the ARGB_8888 output keeps the cut corners transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
