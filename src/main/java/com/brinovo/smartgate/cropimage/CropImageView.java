/*
 * An ImageView that draws a movable crop frame over a centred image. The frame is kept in bitmap
 * pixel coordinates. Touch moves are converted from screen pixels using the image matrix scale,
 * and onDraw maps the frame back to view coordinates to dim the area outside it and outline it.
 * setCropRect fixes the frame's size; dragging only moves it.
 */
package com.brinovo.smartgate.cropimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示图片和裁剪框，拖动裁剪框选择裁剪区域；裁剪框以图片像素为单位
 */
public class CropImageView extends ImageView {

	private final Paint mFramePaint = new Paint();
	private final Paint mOutsidePaint = new Paint();
	private final Rect mCropRect = new Rect();
	private float mLastX, mLastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3);
		mFramePaint.setColor(Color.WHITE);
		mOutsidePaint.setColor(0x88000000);
	}

	/** 设置裁剪框的初始位置（图片像素） */
	public void setCropRect(Rect rect) {
		mCropRect.set(rect);
		invalidate();
	}

	/**
	 * Returns the live frame, not a copy, so a caller that changes it also changes what is drawn.
	 */
	public Rect getCropRect() {
		return mCropRect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float scale = scale();
			// Dividing by the display scale turns finger movement into bitmap pixels. With the
			// image shown at half size, 20 screen pixels move the frame by 40.
			int dx = Math.round((event.getX() - mLastX) / scale);
			int dy = Math.round((event.getY() - mLastY) / scale);
			if (getDrawable() != null && (dx != 0 || dy != 0)) {
				// Clamps the move so the frame stays inside the image. With left 100 and right 700
				// on an 800-wide image, a drag of 300 becomes 100.
				dx = Math.max(-mCropRect.left, Math.min(dx, getDrawable().getIntrinsicWidth() - mCropRect.right));
				dy = Math.max(-mCropRect.top, Math.min(dy, getDrawable().getIntrinsicHeight() - mCropRect.bottom));
				mCropRect.offset(dx, dy);
				// The last touch point advances only when the frame moved, so small movements that
				// round to zero add up until they reach a whole pixel.
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
			}
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	private float scale() {
		float[] values = new float[9];
		getImageMatrix().getValues(values);
		// FIT_CENTER scales both axes equally, so the X scale also serves for Y. A non-positive
		// value falls back to 1 to avoid dividing by zero.
		return values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getDrawable() == null) {
			return;
		}
		RectF frame = new RectF(mCropRect);
		getImageMatrix().mapRect(frame);
		// The image matrix does not include the view padding, so the mapped frame is shifted by
		// it.
		frame.offset(getPaddingLeft(), getPaddingTop());
		// Four bands cover the areas above, below, left and right of the frame.
		canvas.drawRect(0, 0, getWidth(), frame.top, mOutsidePaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mOutsidePaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mOutsidePaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mOutsidePaint);
		canvas.drawRect(frame, mFramePaint);
	}
}
