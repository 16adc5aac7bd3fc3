/*
 * Draws a round skip button: a dark translucent disc, a pale ring, a red arc on the ring that
 * grows clockwise from the top with the progress, and a centred label. setCurrentProgress stores
 * the value and requests a redraw.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告页右上角的跳过按钮，外圈随倒计时显示进度
 */
public class circleProgressView extends View {

	private static final int MAX_PROGRESS = 100;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int currentProgress = 0;

	public circleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置当前进度(0-100)，可在非UI线程调用
	 */
	public void setCurrentProgress(int progress) {
		currentProgress = Math.min(progress, MAX_PROGRESS);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float strokeWidth = Math.min(getWidth(), getHeight()) / 15f;
		// Insetting the radius by half the stroke keeps the ring inside the view: a 90x60 view
		// gives stroke 4 and radius 30 - 2 = 28.
		float radius = Math.min(centerX, centerY) - strokeWidth / 2;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x88000000);
		canvas.drawCircle(centerX, centerY, radius, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(0x66FFFFFF);
		canvas.drawCircle(centerX, centerY, radius, paint);

		paint.setColor(Color.RED);
		oval.set(centerX - radius, centerY - radius, centerX + radius, centerY
				+ radius);
		// The sweep starts at the top; progress 25 sweeps 360 * 25 / 100 = 90 degrees, ending at
		// the right side.
		canvas.drawArc(oval, -90, 360f * currentProgress / MAX_PROGRESS,
				false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(radius * 0.6f);
		String text = "跳过";
		float textWidth = paint.measureText(text);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Since ascent is negative, subtracting half of ascent plus descent lowers the baseline so
		// the text is centred vertically on centerY.
		canvas.drawText(text, centerX - textWidth / 2, centerY
				- (fm.ascent + fm.descent) / 2, paint);
	}
}
