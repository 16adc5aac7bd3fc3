/*
 * An ImageView that swaps between an on drawable and an off drawable when clicked, but only with a
 * listener's consent. The click listener that both constructors install asks the OnToggleListener
 * first; when it returns false, the state flips between STATE_OFF and STATE_ON and updateState
 * redraws it. Without a listener, clicks change nothing.
 */
package com.brinovo.smartgate.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.brinovo.smartgate.R;

/**
 * 可点击改变状态的ImageView
 */
public class ToggleImage extends ImageView {
	public static final int STATE_OFF = 0x00;
	public static final int STATE_ON = 0x01;

	private int onId = 0;
	private int offId = 0;

	private int state = STATE_OFF;
	private OnToggleListener listener;

	public ToggleImage(Context context) {
		super(context);
		this.initToggleImage(context);
	}

	public ToggleImage(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ToggleImage);
		// Styleable entries are read by index: 0 is the on drawable, 1 the off drawable and 2 the
		// initial state, each defaulting to 0.
		onId = typedArray.getResourceId(0, 0);
		offId = typedArray.getResourceId(1, 0);
		state = typedArray.getInteger(2, 0);

		setImageResource(state == 0 ? offId : onId);
		invalidate();
		typedArray.recycle();

		this.initToggleImage(context);
	}

	private void initToggleImage(Context context) {
		setOnClickListener(new InternalListener());
	}

	/**
	 * 设置on/off 图片
	 * 
	 * @param onId
	 * @param offId
	 */
	public void setImage(int onId, int offId) {
		// Does not redraw; call setState or updateState afterwards to show the new drawables.
		this.onId = onId;
		this.offId = offId;
	}

	public void setState(int newState) {
		this.state = newState;
		this.updateState();
	}

	public void updateState() {
		// check() throws IllegalStateException while either drawable id is still 0; a state other
		// than 0 or 1 passes the check but leaves the image unchanged.
		this.check();

		switch (state) {
		case STATE_OFF:
			setImageResource(offId);
			break;
		case STATE_ON:
			setImageResource(onId);
			break;
		}
	}

	/**
	 * 获取状态
	 * 
	 * @return 当前状态
	 */
	public int getState() {
		return this.state;
	}

	private void check() {
		if (onId == 0 || offId == 0) {
			throw new IllegalStateException("you must set onId and offId first");
		}
	}

	public void setOnToggleListener(OnToggleListener listener) {
		this.listener = listener;
	}

	/**
	 * 切换状态事件
	 */
	private class InternalListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (listener != null && !listener.onClick(v, state)) {
				// switch state
				switch (state) {
				case STATE_OFF:
					state = STATE_ON;
					break;
				case STATE_ON:
					state = STATE_OFF;
					break;
				}
				// update icon
				updateState();
			}
		}
	}

	/**
	 * 状态切换监听
	 */
	public interface OnToggleListener {
		/**
		 * 此方法在点击事件之前执行
		 * 
		 * @param view
		 * @param state
		 *            点击事件触发时的状态
		 * @return 如果此处理不需要ToggleImage进一步更新图片则返回true
		 */
		public boolean onClick(View view, int state);
	}
}
