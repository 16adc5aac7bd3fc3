/*
 * Draws a row of page dots and a second-colour marker that slides between them as a pager scrolls.
 * The constructor reads colours, radius, dot count, gravity, outline flag and corner radius from
 * attributes. From these it fixes the dot spacing at three radii and computes the x of the first
 * dot from the screen width; setCircleNum recomputes that x. update turns a page index and scroll
 * fraction into a pixel offset from the first dot, and onDraw uses it to place the marker over
 * either circles or rounded squares.
 */
package com.brinovo.smartgate.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brinovo.smartgate.R;

public class PagerIndicator extends View {
	private int mFirColor;

	private int mSecColor;

	private Paint mPaint1;

	private Paint mPaint2;

	private float mRadius;

	/**
	 * Centre-to-centre spacing of the dots, set to three radii in initPaint, so a 7 px radius
	 * gives 21 px.
	 */
	private float DISTANCE;

	/**
	 * indicator的位置，取Gravity的值，默认居中
	 */
	private int mPosition = 0x11;

	private ViewGroup.MarginLayoutParams layoutParams;

	private int CENTER_X;

	private int mCirCleNum;

	private int index;

	/**
	 * Pixel distance of the marker's centre from the first dot's centre, truncated to int by
	 * update.
	 */
	private int offSet;

	private float positionOffset;

	private boolean mIsStroke;

	private int storkeColor;

	private float mRoundRadius;

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttr(context, attrs);
		initPaint();
	}

	@SuppressLint("RtlHardcoded")
	private void initPaint() {
		// Spacing must be set before initCirclePos, because the right-gravity formula reads it.
		DISTANCE = 3 * mRadius;
		initCirclePos();
		mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint1.setColor(mFirColor);
		mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint2.setColor(mSecColor);
	}

	private void initCirclePos() {
		layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
		// With fewer than two dots nothing is drawn, so the start is just the screen middle.
		// Centre and left gravity both shift left by two radii per extra dot: 5 dots of radius 7
		// on a 1080 px screen start at 540 - 56 = 484. A gravity outside the three cases leaves
		// CENTER_X unchanged.
		if (mCirCleNum < 2) {
			CENTER_X = getScreenWidth(getContext()) / 2;
		} else {
			switch (mPosition) {
			case Gravity.CENTER:
				CENTER_X = (int) (getScreenWidth(getContext()) / 2 - (mCirCleNum - 1) * 2
						* mRadius);
				break;
			case Gravity.LEFT:
				CENTER_X = (int) (getScreenWidth(getContext()) / 2 - (mCirCleNum - 1) * 2
						* mRadius);
				break;
			// Right gravity leaves one radius plus the right padding between the last dot's edge
			// and the screen edge: 5 dots, radius 7, width 1080 give a start of 1080 - 98 -
			// padding.
			case Gravity.RIGHT:
				CENTER_X = (int) (getScreenWidth(getContext())
						- (DISTANCE * mCirCleNum - mRadius) - getPaddingRight());
				break;
			default:
				break;
			}
		}

	}

	public static int getScreenWidth(Context context) {
		WindowManager windowMgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return windowMgr.getDefaultDisplay().getWidth();
	}

	public static int getScreenHeight(Context context) {
		WindowManager windowMgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return windowMgr.getDefaultDisplay().getHeight();
	}

	/**
	 * The start x is recomputed because both the centred and the right-aligned positions depend on
	 * the count.
	 */
	public void setCircleNum(int num) {
		mCirCleNum = num;
		initCirclePos();
		invalidate();
	}

	/**
	 * Attributes are read by index into the PagerIndicator styleable; the outline colour is fixed
	 * here rather than read from an attribute.
	 */
	private void initAttr(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.PagerIndicator);
		mPosition = ta.getInt(0, 0x11);
		int firstColor = Color.parseColor("#f0664e"); // 默认第一种颜色为红色
		mFirColor = ta
				.getColor(1, firstColor);
		int secColor = Color.parseColor("#EC6232"); // 默认第二种颜色为橙色
		mSecColor = ta.getColor(2,
				secColor);
		// 默认指示点的半径为7pix
		mRadius = ta.getDimension(3, 7);
		mIsStroke = ta.getBoolean(4,
				false);
		mCirCleNum = ta.getInt(5, 0);
		// 以下是为未选中状态时设置的边个的颜色
		storkeColor = Color.parseColor("#CCCCCC");

		// 设置圆角的半径
		mRoundRadius = ta.getDimension(
				6, 0);
		ta.recycle();
	}

	protected void onDraw(Canvas canvas) {
		// Style and colour are reset each frame because the outline pass in drawCircle leaves
		// mPaint1 as a grey stroke.
		mPaint1.setStyle(Paint.Style.FILL);
		mPaint1.setColor(mFirColor);
		if (mCirCleNum < 2)
			return;
		if (mRoundRadius > 0) {
			drawRoundRec(canvas);
		} else {
			drawCircle(canvas);
		}
	}

	private void drawCircle(Canvas canvas) {

		for (int i = 0; i < mCirCleNum; i++) {
			// Circles sit two thirds of the way down the view, while the rounded squares in
			// drawRoundRec are centred vertically.
			canvas.drawCircle(CENTER_X + i * DISTANCE, getHeight() * 2 / 3,
					mRadius, mPaint1);
		}
		//如果要绘制边框
		if (mIsStroke) {
			mPaint1.setStyle(Paint.Style.STROKE);
			mPaint1.setStrokeWidth(2.0f);
			mPaint1.setColor(storkeColor);
			for (int i = 0; i < mCirCleNum; i++) {
				canvas.drawCircle(CENTER_X + i * DISTANCE, getHeight() * 2 / 3,
						mRadius - 1, mPaint1);
			}
		}
		// The marker is skipped while scrolling past the last page, where the offset would carry
		// it beyond the last dot.
		if (index <= mCirCleNum - 2
				|| (index == (mCirCleNum - 1) && positionOffset == 0))
			canvas.drawCircle(CENTER_X + offSet, getHeight() * 2 / 3, mRadius,
					mPaint2);
	}

	private void drawRoundRec(Canvas canvas) {
		RectF rectF = new RectF();
		for (int i = 0; i < mCirCleNum; i++) {
			rectF.left = CENTER_X + i * DISTANCE - mRadius;
			rectF.top = getHeight() / 2 - mRadius;
			rectF.bottom = getHeight() / 2 + mRadius;
			rectF.right = CENTER_X + i * DISTANCE + mRadius;
			canvas.drawRoundRect(rectF, mRoundRadius, mRoundRadius, mPaint1);
		}

		if (index <= mCirCleNum - 2
				|| (index == (mCirCleNum - 1) && positionOffset == 0)) {
			rectF.left = CENTER_X + offSet - mRadius;
			rectF.top = getHeight() / 2 - mRadius;
			rectF.bottom = getHeight() / 2 + mRadius;
			rectF.right = CENTER_X + offSet + mRadius;
			canvas.drawRoundRect(rectF, mRoundRadius, mRoundRadius, mPaint2);
		}

	}

	public void update(int position, float positionOffset) {
		this.index = position;
		this.positionOffset = positionOffset;
		// The offset is the page plus its fraction, times the spacing: page 1, fraction 0.5 and
		// spacing 21 give 31.5, truncated to 31.
		offSet = (int) (DISTANCE * positionOffset + position * DISTANCE);
		invalidate();
	}

	public void update(int position) {
		update(position, 0);
	}
}
