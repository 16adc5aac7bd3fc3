/*
 * A translucent progress overlay view: a wide stroked ring encloses a filled pie whose wedge
 * shrinks as progress rises. The attribute constructor reads a size type and a start angle, then
 * turns dimension resources into bounds through dip2px. setStatus stores the progress as sweep
 * degrees and invalidates. onDraw derives both radii from the view size and the values given to
 * resetSize. Measuring uses exact specs as given and otherwise falls back to the parent's size.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.utils.DensityUtils;
import com.brinovo.smartgate.utils.ResourceUtils;

public class MessageLoading extends View{
	private int sizeType = -1;
	private Context mContext; 
	private float left;
	private float top;
	private float right;
	private float bottom;
	
	private float mStart;
	private float mSweep;
	
	private Paint[] mPaints;
	
	private int width;
	private int height;
	
	public MessageLoading(Context context) {
		super(context);
		mContext = context;
		
		initDraw(0);
		
	}
	
	public MessageLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.view_coordinate);
		
		try{
			// Attributes are read by index within the styleable array; an absent size type
			// defaults to 0 and an absent start angle to 0 degrees.
			sizeType = a.getInt(0, 0);
			mStart = a.getInt(6, 0);
		}
		finally{
			a.recycle();
		}
		
		float layout_width = 0;
		float layout_height = 0;
		// Only types 0 and 1 load dimensions; any other value leaves width, height, left and top
		// at 0, so the bounds collapse to a point.
		switch(sizeType){
		case 0:
			layout_width = ResourceUtils.getXmlDef(context, R.dimen.progress_layout_width);
			layout_height = ResourceUtils.getXmlDef(context, R.dimen.progress_layout_height);
			left = ResourceUtils.getXmlDef(context, R.dimen.progress_Left);
			top = ResourceUtils.getXmlDef(context, R.dimen.progress_Top);
			break;
		case 1:
			layout_width = ResourceUtils.getXmlDef(context, R.dimen.download_layout_width);
			layout_height = ResourceUtils.getXmlDef(context, R.dimen.download_layout_height);
			left = ResourceUtils.getXmlDef(context, R.dimen.download_Left);
			top = ResourceUtils.getXmlDef(context, R.dimen.download_Top);
			break;
		}

		layout_width = DensityUtils.dip2px(mContext, layout_width);
		layout_height = DensityUtils.dip2px(mContext, layout_height);
		left = DensityUtils.dip2px(mContext, left);
		top = DensityUtils.dip2px(mContext, top);

		right = left + layout_width;
		bottom = top + layout_height;
		
		initDraw(0);
		
	}
	
	public MessageLoading(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mContext = context;
		initDraw(0);
	}
	
	private void initDraw(float sweep){
		mSweep = sweep;
		mPaints = new Paint[2];
		for(int i =0; i< 2; i++)
			mPaints[i] = new Paint();
		mPaints[0].setAntiAlias(true);
		mPaints[0].setStyle(Style.STROKE);
		mPaints[0].setStrokeWidth(1);
		
		mPaints[1].setStyle(Style.FILL);
		mPaints[1].setAntiAlias(true);
	}
	
	/**
	 * 进度设置
	 * @param current 进度百分比
	 */
	public void setStatus(int icon, float current ,int color){
		// A percentage maps to degrees: 25 gives 90, so onDraw starts the pie at 0 degrees and
		// sweeps 270, leaving the quarter from twelve to three o'clock uncovered.
		mSweep = 3.6f * current;
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is at least 98 px, or wider if resetSize set a larger dimension.
		int strokeWidth = Math.max(98, Math.max(width, height));
		mPaints[0].setStrokeWidth(strokeWidth);
		mPaints[0].setColor(0x66202020);
		mPaints[1].setColor(0x66202020);
		int h = getHeight();
		int w = getWidth();
		int r=DensityUtils.dip2px(mContext, 18.0f);
		int rmin = Math.min(h, w);
		// 外圈半径按未裁剪的半径计算
		int r1 = strokeWidth/2 + r + 2;
		r = Math.min(rmin/2, r);
		
		RectF mRectF1=new RectF(w / 2 - r1,h / 2 - r1,w / 2 + r1, h / 2 + r1);
		RectF mRectF2=new RectF(w / 2 - (r ),h / 2 - (r),w / 2 + (r ), h / 2 + (r ));
		canvas.drawArc(mRectF1, mStart, 360, false, mPaints[0]);
		// Passing true for useCenter joins the arc to the centre, so the remaining progress is
		// drawn as a filled wedge rather than an outline.
		canvas.drawArc(mRectF2, mSweep - 90f, 360 - mSweep, true, mPaints[1]);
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
 
        int padding = 0;
        if (isWidth) {
            padding = getPaddingLeft() + getPaddingRight();
        } 
        else {
            padding = getPaddingTop() + getPaddingBottom();
        }
 
        int retSize = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            retSize = specSize;
        }
        else {
            // This path needs a View parent; before layout its size may still be 0.
            View parent = (View) getParent();
            if (isWidth) {
                retSize = parent.getWidth() + padding;
            }
            else {
                retSize = parent.getHeight() + padding;
            }
            if (specMode == MeasureSpec.UNSPECIFIED) {
                retSize = Math.min(retSize, specSize);
            }
        }
        return retSize;
        
    }
	/**
	 * 修改大小
	 * @param iconWidth
	 * @param iconHeight
	 */
	public void resetSize(int iconWidth, int iconHeight){
        this.width = iconWidth;
        this.height = iconHeight;
		// Raw pixel values are passed as specs. Their mode bits are zero, so they read as
		// UNSPECIFIED, and each side becomes the parent size plus padding, capped at the value
		// given.
		measure(iconWidth, iconHeight);
    }
}
