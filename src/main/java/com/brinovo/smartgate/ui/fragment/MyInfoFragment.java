/*
 * Shows a read-only profile screen for the VUser passed in the fragment arguments, with a link to
 * the password change screen. newInstance stores the user under "user"; onCreateView inflates the
 * layout, and init copies each user field into its text view and then starts the avatar load. The
 * avatar is fetched asynchronously through the shared ImageLoader. On success it is redrawn with
 * rounded corners; on failure the first character of the user name is shown over the image.
 */
package com.brinovo.smartgate.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.ui.activity.ModifyPassWordActivity;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

@SuppressLint("NewApi")
public class MyInfoFragment extends Fragment implements View.OnClickListener {
	private VUser user;
	private DisplayImageOptions options;
	private ImageLoader imgLoader;
	private TextView tv_personname;
	private TextView tv_loginName;
	private TextView tv_sex;
	private TextView tv_birth_month;
	private TextView tv_email;
	private TextView tv_phoneNum;
	private TextView tv_telephoneNum;
	private ImageView iv_useravar;
	private ImageView iv_back_one;
	private TextView tv_title;
	private ImageView iv_message_two;
	private View tv_modify_password;
	private Bitmap bitmap_Corner;
	private TextView tv_useravar_text;

	/**
	 * Use this factory to create the fragment, because init reads the user back from these
	 * arguments and getArguments() would be null otherwise.
	 */
	public static MyInfoFragment newInstance(VUser users) {
		MyInfoFragment f = new MyInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("user", users);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false for attachToRoot leaves attaching the view to the fragment manager.
		View v = inflater.inflate(R.layout.my_info, container, false);
		init(v);
		return v;
	}

	/**
	 * Runs each time the view is created, so the loader options and the user are read from the
	 * arguments again on every rebuild.
	 */
	private void init(View v) {
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.user);
		user = (VUser) getArguments().getParcelable("user");
		tv_personname = (TextView) v.findViewById(R.id.personname);
		tv_modify_password = v.findViewById(R.id.tv_modify_password);
		tv_personname.setText(user.getUserName() + "");
		tv_loginName = (TextView) v.findViewById(R.id.loginName);
		tv_loginName.setText(user.getLoginName() + "");
		tv_sex = (TextView) v.findViewById(R.id.sex);
		tv_sex.setText(user.getSex() + "");
		tv_birth_month = (TextView) v.findViewById(R.id.birth_month);
		tv_birth_month.setText(user.getBirthday());
		tv_email = (TextView) v.findViewById(R.id.email);
		tv_email.setText(user.getEmail());
		tv_phoneNum = (TextView) v.findViewById(R.id.phoneNum);
		tv_phoneNum.setText(user.getMobilephone());
		tv_telephoneNum = (TextView) v.findViewById(R.id.telephoneNum);
		tv_telephoneNum.setText(user.getTelephone());
		iv_useravar = (ImageView) v.findViewById(R.id.useravar);
		tv_useravar_text = (TextView) v.findViewById(R.id.tv_userName_in_image);

		// The avatar callbacks use iv_useravar and tv_useravar_text, so the load must start after
		// both views are looked up.
		setImageView();
		tv_modify_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_modify_password:
			Intent intentModifyPassWord = new Intent(getActivity(),
					ModifyPassWordActivity.class);
			getActivity().startActivity(intentModifyPassWord);
			break;

		default:
			break;
		}
	}

	private void setImageView() {
		// With no photo URL no load is started, so the layout's own image stays and the
		// initial-letter text is never made visible.
		if (!TextUtils.isEmpty(user.getUserPhoto())) {
			imgLoader.displayImage(user.getUserPhoto(), iv_useravar, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								// The loaded bitmap goes through ImageUtils.getRoundedCornerBitmap
								// with 180, and the returned bitmap, kept in bitmap_Corner,
								// replaces what the loader displayed.
								bitmap_Corner = ImageUtils
										.getRoundedCornerBitmap(loadedImage,
												180);
								iv_useravar.setImageBitmap(bitmap_Corner);
							}
							super.onLoadingComplete(imageUri, view, loadedImage);
						};

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// Falls back to a text avatar: the overlay becomes visible and, when a
							// name exists, shows its first character, so "Wang" shows "W".
							tv_useravar_text.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(user.getUserName()))
								tv_useravar_text
										.setText(user.getUserName().substring(0, 1));
							super.onLoadingFailed(imageUri, view, failReason);
						}
					});
		}
	}
}
