/*
 * Draws one of four circular states chosen by setStatus. These are a learning-progress pie with a
 * percentage label, a download overlay that uncovers the circle clockwise from the top, a waiting
 * circle with a play triangle, and a start/pause button showing a bitmap. The constructor reads a
 * size type and fixes all geometry once in pixels: the main oval, an enlarged oval for the
 * download ring, a middle-third box for the bitmap, and the triangle path. initDraw builds the
 * shared paints, which onDraw recolours for each state. Touches toggle the start/pause icon, and
 * onMeasure sizes the view from its parent unless it is given an exact size.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.utils.DensityUtils;
import com.brinovo.smartgate.utils.ResourceUtils;

import java.text.NumberFormat;

public class ProgressView extends View {
    private static final int S_LEARNPROGRESS = 0;

    private static final int S_DOWNLOADPROGRESS = 1;

    private static final int S_WAITFORLEARN = 2;

    private static final int S_STARTORPAUSE = 3;

    /**
     * Stays -1 until setStatus is called, and onDraw draws nothing for that value.
     */
    private int status = -1;

    private Paint[] mPaints;

    private float mSweep;

    private float mStart;

    private ShapeDrawable mDrawable;

    private RectF[] mRectF;

    private int bitmapRes = R.drawable.download_start;

    private String percent;

    private float textWidth;

    private float textHeight;

    private NumberFormat numberFormat;

    private boolean pressed = false;

    private Path path;

    private int colorValue = 0xFF000000;

    private Context mContext;

    private int sizeType = -1;

    private int textColor;

    private int textSize;

    /**
     * Bounds of the main oval in pixels, also used to centre the percentage text.
     */
    private float left, top, right, bottom;

    public ProgressView(Context context) {
        this(context, null);
        // Chaining has already run the three-argument constructor, so this sets the context again
        // and rebuilds the paints with a zero sweep.
        mContext = context;
        initDraw(0);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.view_coordinate);
        try {
            // Size type 0 loads the progress dimensions and a text size. Type 1 loads the download
            // dimensions and leaves the text size at 0. Any other value leaves every size at 0,
            // giving an empty oval at the origin.
            sizeType = typedArray.getInt(0, 0);
            mStart = typedArray.getInt(6, 0);
            textColor = typedArray.getColor(7, 0);
            float layout_width = 0;
            float layout_height = 0;
            switch (sizeType) {
                case 0:
                    layout_width = ResourceUtils.getXmlDef(context, R.dimen.progress_layout_width);
                    layout_height = ResourceUtils.getXmlDef(context, R.dimen.progress_layout_height);
                    left = ResourceUtils.getXmlDef(context, R.dimen.progress_Left);
                    top = ResourceUtils.getXmlDef(context, R.dimen.progress_Top);
                    textSize = ResourceUtils.getXmlDef(context, R.dimen.progress_textSize);
                    textSize = DensityUtils.dip2px(mContext, textSize);
                    break;
                case 1:
                    layout_width = ResourceUtils.getXmlDef(context, R.dimen.download_layout_width);
                    layout_height = ResourceUtils.getXmlDef(context, R.dimen.download_layout_height);
                    left = ResourceUtils.getXmlDef(context, R.dimen.download_Left);
                    top = ResourceUtils.getXmlDef(context, R.dimen.download_Top);
                    break;
                default:
                    break;
            }
            layout_width = DensityUtils.dip2px(mContext, layout_width);
            layout_height = DensityUtils.dip2px(mContext, layout_height);
            left = DensityUtils.dip2px(mContext, left);
            top = DensityUtils.dip2px(mContext, top);
            right = left + layout_width;
            bottom = top + layout_height;
            mRectF = new RectF[3];
            mRectF[0] = new RectF(left, top, right, bottom);
            // Index 2 is grown by 50 px on each side, so the 98 px stroke drawn on it in the
            // download state, spreading 49 px either side of its outline, sits around the main
            // oval.
            mRectF[2] = new RectF(left - 50, top - 50, right + 50, bottom + 50);
            // Index 1 is the middle third of the main oval in each direction, and the start/pause
            // bitmap is scaled into it.
            mRectF[1] = new RectF(left + layout_width / 3, top + layout_height / 3, right - layout_width / 3,
                    bottom - layout_height / 3);
            path = new Path();
            // A right-pointing triangle whose left side runs at 11/27 of the width from one third
            // to two thirds of the height, with its tip at 20/27 of the width, half way down; for
            // a 54 px width the x values are 22 and 40 px from left.
            path.moveTo(left + (layout_width * 11) / 27, top + layout_height / 3);
            path.lineTo(left + (layout_width * 20) / 27, top + layout_height / 2);
            path.lineTo(left + (layout_width * 11) / 27, top + 2 * layout_height / 3);
            path.close();
        } finally {
            typedArray.recycle();
        }
        initDraw(0);
    }

    private void initDraw(float sweep) {
        mSweep = sweep;
        int count = 7;
        mPaints = new Paint[count];
        mPaints[0] = new Paint();
        mPaints[0].setAntiAlias(true);
        mPaints[0].setStyle(Paint.Style.STROKE);
        mPaints[0].setStrokeWidth(1);
        mPaints[1] = new Paint();
        mPaints[1].setStyle(Paint.Style.FILL);
        mPaints[1].setAntiAlias(true);
        mPaints[2] = new Paint();
        mPaints[2].setStyle(Paint.Style.STROKE);
        mPaints[2].setAntiAlias(true);
        mPaints[2].setStrokeWidth(2);
        String familyName = "黑体";
        Typeface font = Typeface.create(familyName, Typeface.NORMAL);
        mPaints[3] = new TextPaint();
        mPaints[3].setColor(textColor);
        mPaints[3].setTypeface(font);
        mPaints[3].setTextSize(textSize);
        mPaints[3].setFlags(Paint.ANTI_ALIAS_FLAG);
        // Text height is ascent plus descent rounded up; onDraw uses it to lower the baseline for
        // vertical centring.
        Paint.FontMetrics fm = mPaints[3].getFontMetrics();
        textHeight = (float) (Math.ceil(fm.descent - fm.ascent));
        // The percent format scales a fraction by 100 in the default locale, so a sweep of 180
        // gives 180 / 360 = 0.5, shown as 50%.
        numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(0);

        percent = String.valueOf(numberFormat.format(mSweep / 360));
        textWidth = mPaints[3].measureText(percent);
        mPaints[4] = new Paint();
        mPaints[4].setStyle(Paint.Style.FILL);
        mPaints[4].setStrokeWidth(1);
        mPaints[4].setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaints[5] = new Paint();
        mPaints[5].setStyle(Paint.Style.FILL);
        mPaints[5].setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    public void setStatus(int status, float percentage, int bitmapRes) {
        this.status = status;
        // A bitmap id of -1 selects the pause icon.
        this.bitmapRes = bitmapRes==-1 ? R.drawable.download_pause : bitmapRes;
        switch (status) {
            case S_LEARNPROGRESS:
                // Percentage runs from 0 to 100: 45 becomes 0.45, shown as 45%, and gives a sweep
                // of 3.6 × 45 = 162 degrees.
                percent = String.valueOf(numberFormat.format(percentage / 100.0f));
                mSweep = 3.6f * percentage;
                textWidth = mPaints[3].measureText(percent);
                invalidate();
                break;
            case S_DOWNLOADPROGRESS:
                percent = String.valueOf(numberFormat.format(percentage / 100.0f));
                mSweep = 3.6f * percentage;
                // The redraw is skipped only for a zero percentage while colorValue still holds
                // its initial value.
                if (colorValue != 0xFF000000 || percentage != 0) {
                    colorValue = -Color.argb((int)(percentage * 2.55), 0, 0, 0);
                    invalidate();
                }
                break;
            case S_WAITFORLEARN:
            case S_STARTORPAUSE:
                invalidate();
                break;
            default:
                break;
        }

    }

    protected void onDraw(Canvas canvas) {
        switch (status) {
            case S_LEARNPROGRESS:
                // Draws a white disk, then the grey outline, the translucent blue pie and its blue
                // edge, all starting at mStart.
                Paint paint = new Paint(mPaints[1]);
                paint.setColor(0xffffffff);
                canvas.drawArc(mRectF[0], mStart, 360, true, paint);
                mPaints[0].setColor(0xffa5a5a5);
                mPaints[1].setColor(0x66127ff4);
                mPaints[2].setColor(0xff127ff4);
                canvas.drawArc(mRectF[0], mStart, 360, false, mPaints[0]);
                canvas.drawArc(mRectF[0], mStart, mSweep, true, mPaints[1]);
                canvas.drawArc(mRectF[0], mStart, mSweep, false, mPaints[2]);
                // Only a percentage above 100 gives a sweep past 360; it is wrapped back once
                // after drawing, and mStart likewise once it reaches 360, so the next frame shows
                // the remainder.
                if (mSweep > 360) {
                    mSweep -= 360;
                    if (mStart >= 360) {
                        mStart -= 360;
                    }
                }
                // x centres the measured text between left and right, and the baseline sits a
                // quarter of the text height below the oval's centre: (top + bottom + h/2) / 2 =
                // centre + h/4.
                canvas.drawText(percent, (left + right - textWidth) / 2,
                        (top + bottom + textHeight / 2) / 2, mPaints[3]);
                break;
            case S_DOWNLOADPROGRESS:
                mPaints[0].setStrokeWidth(98);
                mPaints[0].setColor(0x66202020);
                mPaints[1].setColor(0x66202020);
                // The thick ring darkens the area around the oval, then the pie covers the part
                // not yet done, starting at the top (-90 degrees) plus the sweep. At 25% the sweep
                // is 90, so the dark pie runs from 0 degrees for 270 degrees and only the
                // top-right quarter is left clear.
                canvas.drawArc(mRectF[2], mStart, 360, false, mPaints[0]);
                canvas.drawArc(mRectF[0], mSweep - 90, 360 - mSweep, true, mPaints[1]);
                break;
            case S_WAITFORLEARN:
                // Draws a white filled disk, a green outline and the constructor's triangle path
                // filled in green.
                mPaints[1].setColor(0xffffffff);
                canvas.drawArc(mRectF[0], mStart, 360, false, mPaints[1]);
                mPaints[0].setColor(0xff97c24e);
                mPaints[4].setColor(0xff97c24e);
                canvas.drawArc(mRectF[0], mStart, 360, false, mPaints[0]);
                canvas.drawPath(path, mPaints[4]);
                break;
            case S_STARTORPAUSE:
                // While pressed, the whole view is filled with the highlight colour before the
                // button is drawn over it.
                if (pressed)
                    canvas.drawColor(0xff51bfe6);
                mPaints[0].setColor(0xffa5a5a5);
                mPaints[1].setColor(0xffffffff);
                canvas.drawArc(mRectF[0], mStart, 360, true, mPaints[1]);
                canvas.drawArc(mRectF[0], mStart, 360, false, mPaints[0]);
                // The bitmap is decoded from the current resource on every draw and scaled into
                // the middle-third box.
                Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), bitmapRes, null);
                canvas.drawBitmap(mBitmap, null, mRectF[1], mPaints[5]);
                break;
            default:
                break;
        }

    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Release and cancel both swap the start and pause icons; any other id set through
                // setStatus becomes the start icon.
                bitmapRes = bitmapRes==R.drawable.download_start ? R.drawable.download_pause : R.drawable.download_start;
                pressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                bitmapRes = bitmapRes==R.drawable.download_start ? R.drawable.download_pause : R.drawable.download_start;
                pressed = false;
                invalidate();
                break;
        }
        // The result is View's default, which keeps the gesture only when the view is clickable or
        // long-clickable.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getMeasuredSize(widthMeasureSpec, true);
        int height = getMeasuredSize(heightMeasureSpec, false);

        setMeasuredDimension(width, height);
    }

    private int getMeasuredSize(int length, boolean isWidth) {
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);

        int padding =
                isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        // 默认为填充窗口
        int retSize = 0;
        // For any other mode the parent's current size plus this view's padding is used, and only
        // AT_MOST caps it: parent width 300, padding 20 and AT_MOST 250 give min(320, 250) = 250.
        if (specMode == MeasureSpec.EXACTLY) {
            retSize = specSize;
        } else {
            View parent = (View) getParent();
            if (isWidth) {
                retSize = parent.getWidth() + padding;
            } else {
                retSize = parent.getHeight() + padding;
            }
            // 不超过父布局给出的上限
            if (specMode == MeasureSpec.AT_MOST) {
                retSize = Math.min(retSize, specSize);
            }
        }
        return retSize;
    }
}
