/*
 * Shows the app's about screen. When the app id from VApplication is set and differs from the
 * default_id string, the logo and texts are replaced by entries from a string-array resource whose
 * name is that app id. Otherwise the texts and images from the layout are left as they are.
 */
package com.brinovo.smartgate.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.VApplication;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.utils.VersionUtils;

public class AboutFragment extends Fragment {

	private TextView tv_app_info;
	private ImageView iv_logo;
	private TextView tv_slogan;
	private TextView tv_company;
	private TextView tv_copyright;
	private TextView all_rights;

	/**
	 * Puts the given user into the arguments under the key "user".
	 */
	public static AboutFragment newInstance(VUser users) {
		AboutFragment fragment = new AboutFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("user", users);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	@SuppressLint("CutPasteId")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View v = inflater.inflate(R.layout.about_activity, container,false);
		tv_app_info	 = (TextView) v.findViewById(R.id.tv_app_info);
		iv_logo = (ImageView) v.findViewById(R.id.iv_logo);
		tv_slogan = (TextView) v.findViewById(R.id.tv_slogan);
		tv_company = (TextView) v.findViewById(R.id.tv_company);
		tv_copyright = (TextView) v.findViewById(R.id.tv_copyright);
		all_rights = (TextView) v.findViewById(R.id.all_rights);
		setImage();
		return v;
	}

	private void setImage() {
		String app_id = VApplication.getApp_id();
		String default_id = getResources().getString(R.string.default_id);
		// Only runs when the app id is non-empty and not the literal text "null". With the default
		// id, every view keeps what the layout gave it.
		if (!TextUtils.isEmpty(app_id) && !"null".equals(app_id)) {
			boolean  isDefault = default_id.equals(app_id);
			// Any exception is swallowed. This includes an array name that does not resolve
			// (getIdentifier returns 0), an array with fewer than six entries, or a missing
			// drawable. Views already changed stay changed and the rest keep their layout values.
			try {
				if (!isDefault) {
					Resources localResources = getResources();
					int arrayId = localResources.getIdentifier(app_id, "array",
							getActivity().getPackageName());
					String[] picArray = localResources
							.getStringArray(arrayId);

					String arrayContent = picArray[1];
					int imgId = localResources.getIdentifier(arrayContent,
							"drawable", getActivity().getPackageName());
					Drawable abitmap = localResources.getDrawable(imgId);
					iv_logo.setImageDrawable(abitmap);
					// app 信息
					arrayContent = picArray[0];
					// An empty or "null" entry hides its view with INVISIBLE, so the layout keeps
					// the view's space.
					if (!TextUtils.isEmpty(arrayContent)&& !"null".equals(arrayContent)) {
						tv_app_info.setText(picArray[0]+VersionUtils.getVolvoVersionName(getActivity(), false));
					}else {
						tv_app_info.setVisibility(View.INVISIBLE);
					}
					// 口号
					arrayContent = picArray[3];
					if (!TextUtils.isEmpty(arrayContent)&& !"null".equals(arrayContent)) {
						tv_slogan.setText(picArray[3]);
					}else {
						tv_slogan.setVisibility(View.INVISIBLE);
					}
					
					// 公司信息
					arrayContent = picArray[4];
					if (!TextUtils.isEmpty(arrayContent)&& !"null".equals(arrayContent)) {
						tv_company.setText(picArray[4]+ " 版权所有");
					}else {
						tv_company.setVisibility(View.INVISIBLE);
					}
				
					// 版权信息
					arrayContent = picArray[5];
					if (!TextUtils.isEmpty(arrayContent)&& !"null".equals(arrayContent)) {
						tv_copyright.setText(picArray[5]);
					}else {
						tv_copyright.setVisibility(View.INVISIBLE);
					}
					all_rights.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
			
		}
		
	}


}
