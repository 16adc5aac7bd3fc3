package com.brinovo.smartgate.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片：图片先按控件大小居中显示，再由手势在1到3倍间缩放
 */
public class PhotoView extends ImageView implements OnGestureListener {

	private static final float MAX_SCALE = 3.0f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mGestureDetector = new FroyoGestureDetector(context);
		mGestureDetector.setOnGestureListener(this);
	}

	/** 当前的缩放倍数 */
	public float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造期间矩阵尚未创建，布局时由 setFrame 计算
		if (mBaseMatrix != null) {
			updateBaseMatrix();
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			updateBaseMatrix();
		}
		return changed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return getDrawable() != null && mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// Zooms only when below MAX_SCALE or shrinking, and above 1 or growing, so a pinch at
		// either limit that pushes further is ignored.
		if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > 1f || scaleFactor > 1f)) {
			// Clamps the factor so the scale ends in [1, 3]. For example, at 2.5 a factor of 1.5
			// becomes min(1.5, 3 / 2.5 = 1.2), which lands on exactly 3.
			scaleFactor = Math.max(1f / scale, Math.min(scaleFactor, MAX_SCALE / scale));
			mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			applyMatrix();
		}
	}

	@Override
	public void onDrag(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
	}

	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		// A new image or frame starts again unzoomed and unmoved.
		mSuppMatrix.reset();
		Drawable d = getDrawable();
		// Before layout the width is 0 and there would be nothing to fit into; the base matrix
		// then stays identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	// 放大后图片不离开控件：比控件小的方向居中，比控件大的方向不露出空白
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			// Corrects mSuppMatrix itself, so the correction persists into the next gesture.
			mSuppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()),
					offset(rect.top, rect.bottom, getHeight()));
		}
		// Rebuilt because the line above changed mSuppMatrix.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			// If the image fits, it is centred. For example, a width of 200 at left 0 in a
			// 300-wide view gives (300 - 200) / 2 - 0 = 50.
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		// If the image is larger, a gap at the left or right is closed. For example, end 250 in a
		// 300-wide view gives 50.
		return end < size ? size - end : 0;
	}
}
