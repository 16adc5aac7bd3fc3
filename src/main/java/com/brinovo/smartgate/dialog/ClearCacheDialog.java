/*
 * Dialog fragment that asks the user for a clear-cache mode and reports the choice to its host
 * activity. onAttach casts the activity to Callback, so a host that does not implement it fails
 * with ClassCastException on attach. onCreateView wires both buttons to onClick, which calls back
 * only for the positive button and dismisses in both cases.
 */
package com.brinovo.smartgate.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.brinovo.smartgate.R;

/**
 * 清除缓存对话框：选择普通清除或全部清除
 */
public class ClearCacheDialog extends DialogFragment implements View.OnClickListener {

	private RadioGroup rg_clear;
	private Callback callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (Callback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.DialogStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_clear_cache, container, false);
		rg_clear = (RadioGroup) v.findViewById(R.id.rg_clear);
		v.findViewById(R.id.positive).setOnClickListener(this);
		v.findViewById(R.id.negative).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.positive) {
			// The clear type passed on is the view id of the checked radio button;
			// getCheckedRadioButtonId gives -1 when nothing is checked.
			callback.clearCacheListener(this, rg_clear.getCheckedRadioButtonId());
		}
		dismiss();
	}

	public interface Callback {
		public void clearCacheListener(Fragment fragment, int eClearCacheType);
	}
}
