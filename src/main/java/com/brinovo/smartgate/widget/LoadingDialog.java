/*
 * Shows and hides a loading dialog that cannot be cancelled, finding it again through a fixed tag.
 * The message travels in the fragment arguments, so onCreateDialog can read it when the dialog is
 * built.
 */
package com.brinovo.smartgate.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 加载提示框
 */
public class LoadingDialog extends DialogFragment {

	private static final String TAG = "LoadingDialog";

	public static void show(String msg, FragmentManager fm) {
		LoadingDialog dialog = new LoadingDialog();
		Bundle args = new Bundle();
		args.putString("msg", msg);
		dialog.setArguments(args);
		dialog.setCancelable(false);
		dialog.show(fm, TAG);
	}

	public static void hide(FragmentManager fm) {
		Fragment f = fm.findFragmentByTag(TAG);
		// With no fragment under the tag nothing happens, and dismissing with state loss allowed
		// does not throw after state is saved.
		if (f != null) {
			((LoadingDialog) f).dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new CustomProgressDialog(getActivity(), getArguments().getString("msg"), false);
	}
}
