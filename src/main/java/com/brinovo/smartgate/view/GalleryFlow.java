/*
 * Gallery that gives each child a 3D transform. onSizeChanged records the horizontal center.
 * getChildStaticTransformation, enabled by the constructors, rotates each child about the Y axis
 * in proportion to its distance from that center, and transformImage sets the child's depth.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 3D画廊：两侧的图片绕Y轴旋转并后移
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	private Camera mCamera = new Camera();
	private int mMaxRotationAngle = 60;
	private int mMaxZoom = -120;
	private int mCoveflowCenter;

	public GalleryFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	/**
	 * 向右(direction>0)或向左滑动一张
	 */
	public void slide(int direction) {
		// Moves one item by feeding a D-pad arrow key into Gallery's key handling.
		onKeyDown(direction > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT
				: KeyEvent.KEYCODE_DPAD_LEFT, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = (w - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		int rotationAngle = 0;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		if (childWidth > 0 && childCenter != mCoveflowCenter) {
			// The angle scales with the offset measured in child widths and is clamped to 60
			// degrees: half a width away gives 30, one width or more gives 60, and the sign
			// follows the side.
			rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
			if (Math.abs(rotationAngle) > mMaxRotationAngle) {
				rotationAngle = rotationAngle < 0 ? -mMaxRotationAngle
						: mMaxRotationAngle;
			}
		}
		transformImage(child, t, rotationAngle);
		return true;
	}

	private void transformImage(View child, Transformation t, int rotationAngle) {
		// Saving and restoring keeps the shared Camera from piling up transforms across children.
		mCamera.save();
		Matrix matrix = t.getMatrix();
		int height = child.getHeight();
		int width = child.getWidth();
		int rotation = Math.abs(rotationAngle);
		mCamera.translate(0.0f, 0.0f, 100.0f);
		if (rotation < mMaxRotationAngle) {
			// Depth is 100, then minus 120 plus 1.5 per degree: the centered child sits at -20,
			// nearer and larger, a child at 30 degrees sits at 25, and a fully turned child stays
			// at 100.
			mCamera.translate(0.0f, 0.0f, (float) (mMaxZoom + rotation * 1.5));
		}
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(matrix);
		// Shifting to the child's center before and back after makes the rotation pivot on its
		// middle.
		matrix.preTranslate(-(width / 2), -(height / 2));
		matrix.postTranslate(width / 2, height / 2);
		mCamera.restore();
	}
}
