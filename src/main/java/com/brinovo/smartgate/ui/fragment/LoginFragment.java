/*
 * Login screen fragment. newInstance stores a prefilled account and stored password as arguments,
 * and onCreate copies them into fields. onCreateView fills the inputs, hooks up the clear icons
 * and the login button, and may replace the logo. A login click checks both inputs, then hands the
 * account and the AirEncode'd password to the host activity through Callback. The host activity
 * must implement Callback, because onAttach casts it.
 */
package com.brinovo.smartgate.ui.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.VApplication;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.widget.SToast;

import java.net.URLDecoder;

public class LoginFragment extends Fragment implements View.OnClickListener {

	private static final String tag = "LoginFragment";
	private String account;
	private String pass_word;
	private EditText accountView;
	private EditText passwordView;

	private ImageView ic_clear;
	private ImageView password_clear;
	private Callback callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement Callback; onClick relies on
		// this reference for the login action.
		callback = (Callback) activity;

	}

	private ImageView iv_logo;

	/**
	 * The keys "oldaccout" and "password" must match the ones onCreate reads; either value may be
	 * null, which onCreateView treats as empty and leaves that input blank.
	 */
	public static LoginFragment newInstance(String oldaccout, String pass_word) {
		LoginFragment f = new LoginFragment();
		Bundle args = new Bundle();
		args.putString("oldaccout", oldaccout);
		args.putString("password", pass_word);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is only non-null when the fragment was built with newInstance, so other
		// construction paths fail here.
		account = getArguments().getString("oldaccout");
		pass_word = getArguments().getString("password");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login, container, false);
		accountView = (EditText) v.findViewById(R.id.account);
		iv_logo = (ImageView) v.findViewById(R.id.iv_logo);
		ic_clear = (ImageView) v.findViewById(R.id.ic_clear);
		password_clear = (ImageView) v.findViewById(R.id.password_clear);
		ic_clear.setOnClickListener(this);
		password_clear.setOnClickListener(this);
		// Both clear icons start hidden; the TextWatchers added later toggle them as the text
		// length changes.
		ic_clear.setVisibility(View.GONE);
		password_clear.setVisibility(View.GONE);
		passwordView = (EditText) v.findViewById(R.id.password);
		if (!TextUtils.isEmpty(account)) {
			accountView.setText(account);
		}
		if (!TextUtils.isEmpty(pass_word)) {
			// The stored password is URL-decoded first and then passed through
			// STextUtils.AirDecode before it is shown.
			passwordView.setText(STextUtils.AirDecode(URLDecoder
					.decode(pass_word)));
		}
		addTextChangedListen();
		v.findViewById(R.id.login).setOnClickListener(this);
		setImage();
		return v;
	}

	/**
	 * 设置LOGO图片
	 */
	private void setImage() {
		String app_id = VApplication.getApp_id();
		String default_id = getResources().getString(R.string.default_id);
		// The logo is replaced only when app_id is non-empty, is not the literal text "null", and
		// differs from default_id; otherwise the layout's own logo stays.
		if (!TextUtils.isEmpty(app_id) && !"null".equals(app_id)
				&& !default_id.equals(app_id)) {
			Resources resources = getResources();
			// app_id names a string-array resource whose element at index 1 names a drawable; if
			// either name is missing, getIdentifier returns 0 and the following lookup throws
			// Resources.NotFoundException.
			int indentify = resources.getIdentifier(app_id, "array",
					getActivity().getPackageName());
			String logo_name = resources.getStringArray(indentify)[1];
			int img_id = resources.getIdentifier(logo_name, "drawable",
					getActivity().getPackageName());
			Drawable drawable = resources.getDrawable(img_id);
			iv_logo.setImageDrawable(drawable);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// This local account shadows the field, so the field keeps the value from the
			// arguments.
			String account = accountView.getText().toString().trim();
			// Encoding runs before validation, so the emptiness check below tests the raw trimmed
			// text, not this encoded value.
			String passWord = STextUtils.AirEncode(passwordView.getText()
					.toString().trim());
			if (TextUtils.isEmpty(account)) {
				SToast.makeText(getActivity(), R.string.input_account,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(passwordView.getText().toString().trim())) {
				SToast.makeText(getActivity(), R.string.input_password,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// passWord is trimmed again after encoding, so the callback gets the encoded form of
			// the trimmed input, also trimmed.
			callback.onLoginClick(this, v, account, passWord.trim());
			break;
		case R.id.ic_clear:
			// Setting empty text fires the watcher with length 0, which hides this clear icon
			// again.
			accountView.setText("");
			break;
		case R.id.password_clear:
			passwordView.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the clear buttons only while the fields contain text.
	 */
	private void addTextChangedListen() {

		accountView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Visibility tracks the current length: typing "a" shows the icon, and deleting it
				// back to "" hides it.
				if (s.length() > 0) {
					ic_clear.setVisibility(View.VISIBLE);
				} else {
					ic_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		passwordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					password_clear.setVisibility(View.VISIBLE);
				} else {
					password_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * The host activity implements this to perform the actual login with the already encoded
	 * password.
	 */
	public interface Callback {
		void onLoginClick(Fragment fragment, View v, String account,
				String password);
	}

}
