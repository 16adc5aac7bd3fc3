/*
 * Draws one dot per ViewFlow page plus a filled dot that slides between them as the flow scrolls.
 * setViewFlow attaches the flow, onScrolled turns the flow's horizontal scroll into currentScroll,
 * and onDraw maps that to the active dot's x. Without a flow, three dots are drawn. Colors, radius
 * and centering come from XML attributes or default to white and translucent white.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brinovo.smartgate.R;

/**
 * ViewFlow的圆点位置指示器
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private float radius = 4;
	private boolean centered = false;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int currentScroll = 0;
	private int flowWidth = 0;

	public CircleFlowIndicator(Context context) {
		super(context);
		initColors(0xFFFFFFFF, 0x44FFFFFF);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);
		int activeColor = a.getColor(
				R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		int inactiveColor = a.getColor(
				R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4.0f);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered,
				false);
		a.recycle();
		initColors(activeColor, inactiveColor);
	}

	private void initColors(int activeColor, int inactiveColor) {
		mPaintInactive.setStyle(Paint.Style.FILL);
		mPaintInactive.setColor(inactiveColor);
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(activeColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = 3;
		if (viewFlow != null) {
			count = viewFlow.getViewsCount();
		}
		// Dot centers are three radii apart, one diameter plus a gap of one radius; radius 4 gives
		// 12px.
		float circleSeparation = 2 * radius + radius;
		float centeringOffset = 0;
		int leftPadding = getPaddingLeft();
		if (centered) {
			// Shifts the row so its total width, count times the spacing, sits around the view's
			// middle.
			centeringOffset = getWidth() / 2 - (count * circleSeparation / 2);
		}
		for (int iLoop = 0; iLoop < count; iLoop++) {
			canvas.drawCircle(leftPadding + radius + (iLoop * circleSeparation)
					+ centeringOffset, getPaddingTop() + radius, radius,
					mPaintInactive);
		}
		float cx = 0;
		if (flowWidth != 0) {
			// One full page of scroll moves the active dot one spacing. With a 480px flow and 12px
			// spacing, a scroll of 240 places the dot 6px along, halfway to the next one.
			cx = (currentScroll * circleSeparation) / flowWidth;
		}
		canvas.drawCircle(leftPadding + radius + cx + centeringOffset,
				getPaddingTop() + radius, radius, mPaintActive);
	}

	@Override
	public void onSwitched(View view, int position) {
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// The width may still be zero if the flow is not laid out yet; onScrolled re-reads it each
		// time.
		flowWidth = viewFlow.getWidth();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// Requires setViewFlow first. Wrapping by the total content width keeps a repeating flow's
		// scroll within one cycle: with 3 pages of 480, scroll 1500 maps to 60.
		flowWidth = viewFlow.getWidth();
		int count = viewFlow.getViewsCount();
		if (flowWidth * count != 0) {
			currentScroll = h % (flowWidth * count);
		} else {
			currentScroll = h;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		int count = viewFlow != null ? viewFlow.getViewsCount() : 3;
		// The desired width fits the dots and gaps plus padding and one spare pixel: 3 dots of
		// radius 4 need 24 + 8 + 1 = 33px plus padding.
		int result = (int) (getPaddingLeft() + getPaddingRight()
				+ (count * 2 * radius) + (count - 1) * radius + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		int result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}
}
