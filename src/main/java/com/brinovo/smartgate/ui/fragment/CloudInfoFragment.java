/*
 * Shows the cached cloud user's profile in a fragment and opens a name-editing screen when the
 * edit view is tapped. onCreateView only inflates the layout. onStart calls init on every start,
 * so the user is re-read from VCache and the fields are filled again. A field whose value is empty
 * is left with whatever text it already had.
 */
package com.brinovo.smartgate.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.ui.activity.CloudUserNameModifyActivity;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.utils.VCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("NewApi")
public class CloudInfoFragment extends SherlockFragment implements
		View.OnClickListener {
	private TextView tv_user_name;
	private TextView tv_first_name;
	private TextView tv_name;
	private TextView tv_phone_num;
	private TextView tv_date;
	private TextView tv_email;
	private TextView tv_sex;
	private VUser user;
	private ImageView iv_usercenter_usericon;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	private Bitmap bitmap_Corner;
	private View iv_editor_name;

	public static CloudInfoFragment newInstance() {
		CloudInfoFragment f = new CloudInfoFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment manager attaches the view, so attachToRoot is false; the fields are filled
		// later, in onStart.
		View v = inflater.inflate(R.layout.cloud_user_info_activity, container,
				false);
		return v;
	}

	private void init(View v) {
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.icon_header);
		// Every field below reads from this user, so a cached user must exist before the fragment
		// starts.
		user = VCache.getYunCacheUser(getActivity());
		
		tv_phone_num = (TextView) v.findViewById(R.id.tv_phone_num);
		if (!TextUtils.isEmpty(user.getMobilephone())) {
			tv_phone_num.setText(new StringBuilder().append(user.getMobilephone())
					.toString());
		}
		tv_email = (TextView) v.findViewById(R.id.tv_email);
		if (!TextUtils.isEmpty(user.getEmail())) {
			tv_email.setText(new StringBuilder().append(user.getEmail())
					.toString());
		}		
		tv_date = (TextView) v.findViewById(R.id.tv_date);
		if (!TextUtils.isEmpty(user.getBirthday())) {
			tv_date.setText(new StringBuilder().append(user.getBirthday())
					.toString());
		}
		tv_sex = (TextView) v.findViewById(R.id.tv_sex);
		if (!TextUtils.isEmpty(user.getSex())) {
			// Only the exact string "0" maps to 男; any other non-empty value, such as "1" or "x",
			// shows 女.
			if(user.getSex().equals("0")){
				tv_sex.setText("男");
			}else{
				tv_sex.setText("女");
			}
		}
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		if (!TextUtils.isEmpty(user.getUserName())) {
			tv_name.setText(new StringBuilder().append(user.getUserName()).toString());
		}
		// This field is filled by setImageView, which needs the reference assigned here first.
		tv_first_name = (TextView) v.findViewById(R.id.tv_first_name);
		
		tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
		if (!TextUtils.isEmpty(user.getLoginName())) {
			tv_user_name.setText(new StringBuilder().append(user.getLoginName())
					.toString());
		}
		
		iv_editor_name = v.findViewById(R.id.iv_editor_name);
		iv_usercenter_usericon = (ImageView) v.findViewById(R.id.iv_usercenter_usericon);

		// setImageView runs last because it writes to tv_first_name, which is looked up above.
		iv_editor_name.setOnClickListener(this);
		setImageView();
		
	}

	private void setImageView() {
		if (!TextUtils.isEmpty(user.getLoginName())) {
			// Leading spaces are trimmed before taking the first character, so a login name of "
			// bob" shows "b".
			tv_first_name.setText(user.getLoginName().trim().substring(0, 1));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_editor_name:
			// No extras are passed; the edit screen gets nothing from this fragment.
			Intent intent = new Intent(getActivity(),
					CloudUserNameModifyActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onStart() {
		// getView is non-null here because onCreateView has already returned the inflated layout.
		init(getView());
		super.onStart();
	}

}
