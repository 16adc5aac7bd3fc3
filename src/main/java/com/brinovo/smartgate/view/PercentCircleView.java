/*
 * Draws a circular progress ring whose look depends on a status code. The progress states show a
 * background ring, a colored arc and a percentage. The waiting state shows only the ring and the
 * percentage. The start and pause states show a full ring in one of the two colors with a centered
 * drawable. Progress is stored as a sweep angle in degrees: both update methods convert a
 * percentage into it and request a redraw, and drawText converts it back for the label.
 */
package com.brinovo.smartgate.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinovo.smartgate.R;

/**
 * 该控件内包含两个圆，在背景色的情况下可以显示百分比和进度条
 */
public class PercentCircleView extends View {

	/**
	 * Status codes passed to update; status starts at 0, the learning-progress layout.
	 */
	private static final int S_LEARNPROGRESS = 0;

	private static final int S_DOWNLOADPROGRESS = 1;

	private static final int S_WAITFORLEARN = 2;

	private static final int S_START = 3;

	private static final int S_PAUSE = 4;

	private Paint paint;

	private int secColor;

	private int firstColor;

	private float circleWidth;

	private float percentTextSize;

	private int startAngle;

	/**
	 * Sweep of the progress arc in degrees; 360 stands for 100 %.
	 */
	private int angle;

	private int status = 0;

	private int bitmapRes;

	public PercentCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PercentCircleView);
		// Attributes are read by index within the PercentCircleView styleable; the defaults are
		// gray, red, a 5 px stroke, 26 px text, a start angle of 0 and a 90-degree sweep, which is
		// 25 %.
		secColor = typedArray.getColor(
				0, Color.GRAY);
		firstColor = typedArray.getColor(
				1, Color.RED);
		circleWidth = typedArray.getDimensionPixelSize(
				2, 5);
		percentTextSize = typedArray.getDimensionPixelSize(
				3, 26);
		startAngle = typedArray.getInt(
				4, 0);
		angle = typedArray.getInt(5, 90);
		typedArray.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(firstColor);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerX = getMeasuredWidth() / 2;
		int centerY = getMeasuredHeight() / 2;
		// When the view is wider than tall the radius is half the height; otherwise it is half the
		// width less half the stroke, so the ring stays inside. For example, 200x200 with a 5 px
		// stroke gives 97.5, truncated to 97.
		int radio = (int) ((getMeasuredWidth() > getMeasuredHeight()) ? centerY
				: (centerX - circleWidth / 2f));
		// The single Paint is shared by every helper and drawText leaves it in fill style with the
		// text color, so it is reset on each draw.
		paint.setColor(secColor);// 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE);// 设置空心
		paint.setStrokeWidth(circleWidth); // 设置圆环的宽度

		switch (status) {
		case S_LEARNPROGRESS:
		case S_DOWNLOADPROGRESS:
			drawSecCircle(paint, canvas, centerX, centerY, radio);
			drawFirstCircle(paint, canvas, centerX, centerY, radio);
			drawText(paint, canvas, centerX, centerY);
			break;
		case S_WAITFORLEARN:
			drawSecCircle(paint, canvas, centerX, centerY, radio);
			drawText(paint, canvas, centerX, centerY);
			break;
		case S_START:
			// The forced full sweep stays in angle until the next update call.
			angle = 360;
			drawFirstCircle(paint, canvas, centerX, centerY, radio);
			drawBitmap(canvas);
			break;
		case S_PAUSE:
			angle = 360;
			drawSecCircle(paint, canvas, centerX, centerY, radio);
			drawBitmap(canvas);
			break;
		default:
			break;
		}

	}

	private void drawBitmap(Canvas canvas) {
		Resources res = getContext().getResources();
		// The drawable is decoded again on every draw; if decoding yields null, no image is drawn.
		Bitmap bitmap = BitmapFactory.decodeResource(res, bitmapRes, null);
		if (bitmap != null) {
			int bitmapW = bitmap.getWidth();
			int bitmapH = bitmap.getHeight();
			int bitmapX = (getMeasuredWidth() - bitmapW) / 2;
			int bitmapY = (getMeasuredHeight() - bitmapH) / 2;
			canvas.drawBitmap(bitmap, bitmapX, bitmapY, paint);
		}
	}

	/**
	 * 绘制进度条文字
	 */
	private void drawText(Paint paint, Canvas canvas, int centerX, int centerY) {
		int color = getContext().getResources().getColor(
				R.color.black_tv_tint);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(percentTextSize);
		StringBuilder sb = new StringBuilder();
		// Converts the sweep back to a percentage: 118 degrees gives round(32.8) = 33 %.
		sb.append(Math.round(angle / 360f * 100)).append("%");
		float textWidth = paint.measureText(sb.toString());
		// The baseline is dropped by half the text size so the digits sit roughly centered
		// vertically.
		canvas.drawText(sb.toString(),
				centerX - textWidth / 2, centerY + percentTextSize / 2,
				paint);
	}

	/**
	 * 根据实际进度来绘制第一种颜色的弧度
	 */
	private void drawFirstCircle(Paint paint, Canvas canvas, int centerX,
								 int centerY, int radio) {
		// A sweep of zero or less is drawn in the background color.
		if (angle > 0) {
			paint.setColor(firstColor);
		} else {
			paint.setColor(secColor);
		}
		RectF oval = new RectF(centerX - radio, centerY - radio, centerX
				+ radio, centerY + radio);
		// useCenter is false, so only the arc stroke is drawn, starting at startAngle and sweeping
		// clockwise by angle degrees.
		canvas.drawArc(oval, startAngle, angle, false, paint);
	}

	/**
	 * 用第二种颜色绘制完整的圆环
	 */
	private void drawSecCircle(Paint paint, Canvas canvas, int centerX,
							   int centerY, int radio) {
		paint.setColor(secColor);
		canvas.drawCircle(centerX, centerY, radio, paint);
	}

	public void update(int percent) {

		// The result is truncated: 33 % gives 118.8, stored as 118.
		this.angle = (int) (percent / 100f * 360);
		invalidate();
	}

	public void update(int status, int percent, int bitmapRes) {
		this.status = status;
		// -1 selects the default download_pause drawable.
		this.bitmapRes = bitmapRes==-1 ? R.drawable.download_pause : bitmapRes;
		this.angle = (int) (percent / 100f * 360);
		invalidate();
	}
}
