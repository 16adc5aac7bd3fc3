/*
 * Turns touch events into scale and drag callbacks on one listener, which must be set before
 * events arrive. Each event goes first to a platform ScaleGestureDetector. Single-finger moves are
 * then measured against a stored reference point, and a drag resets that point after every report.
 */
package com.brinovo.smartgate.view.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * 两指缩放（ScaleGestureDetector）与单指拖动的手势识别
 */
public class FroyoGestureDetector implements GestureDetector {

	private final ScaleGestureDetector mScaleDetector;
	private final float mTouchSlop;
	private OnGestureListener mListener;
	private float mLastTouchX, mLastTouchY;
	private boolean mIsDragging;

	public FroyoGestureDetector(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				// A non-finite factor is dropped and reported as unhandled, so the listener
				// receives only finite factors.
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
					return false;
				}
				mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isScaling() {
		return mScaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchX = ev.getX();
			mLastTouchY = ev.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后以剩下的手指为起点继续拖动
			int index = ev.getActionIndex() == 0 ? 1 : 0;
			mLastTouchX = ev.getX(index);
			mLastTouchY = ev.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			// With a second finger down or a scale in progress, moves are left to the scale
			// detector and produce no drag.
			if (ev.getPointerCount() > 1 || isScaling()) {
				break;
			}
			float dx = ev.getX() - mLastTouchX;
			float dy = ev.getY() - mLastTouchY;
			if (!mIsDragging) {
				// Until the drag starts, the reference stays at the down point. With a slop of 8,
				// a move to (3,4) is 5 away and waits, while (6,8) is 10 away and starts the drag.
				// The flag then stays set until the next ACTION_DOWN.
				mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
			}
			if (mIsDragging) {
				mListener.onDrag(dx, dy);
				mLastTouchX = ev.getX();
				mLastTouchY = ev.getY();
			}
			break;
		}
		return true;
	}
}
