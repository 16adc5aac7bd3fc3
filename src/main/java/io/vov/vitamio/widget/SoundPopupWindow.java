/*
 * A popup window that shows a vertical seek bar for volume and forwards every progress change to
 * the IChangeVoice callback given at construction. Progress set through setCurrentVolume also
 * reaches that callback, because the listener does not check whether the user made the change.
 */
package io.vov.vitamio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import io.vov.vitamio.R;

/**
 * 音量等弹出窗口
 * 
 * @ClassName SoundPopupWindow
 * 
 */
public class SoundPopupWindow extends PopupWindow {
	/**
	 * 声音条
	 */
	private VerticalSeekBar soundSeekBar;

	private IChangeVoice changeVoice;

	@SuppressLint("NewApi") public SoundPopupWindow(Context mContext,
			IChangeVoice change) {
		super(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sound_pupopwindow, null);
		setContentView(view);
		changeVoice = change;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The height is fixed in pixels, while the width follows the inflated layout.
		setHeight(200);
		setFocusable(false);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setBackgroundDrawable(new PaintDrawable(0));
		setOutsideTouchable(false);
		soundSeekBar = (VerticalSeekBar) view.findViewById(R.id.vsb_sound);
		soundSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// fromUser is ignored, so both touch drags and programmatic setProgress
						// calls report the new value here.
						changeVoice.changeVoiece(progress);

					}
				});

	}

	/**
	 * If the value differs from the current progress, the seek bar listener passes it on to
	 * changeVoiece.
	 */
	public void setCurrentVolume(int current) {
		soundSeekBar.setProgress(current);
	}

	public interface IChangeVoice {
		public void changeVoiece(int progress);
	}

}
