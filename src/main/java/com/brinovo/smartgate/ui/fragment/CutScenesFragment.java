/*
 * Shows a swipeable pager of images whose URIs come from the fragment arguments, with a circle
 * indicator that follows the selected page. Each page is an ImageFragment that loads its image
 * asynchronously and saves it under the app directory's .image folder. Each page's open button
 * starts LoginActivity through this parent fragment, passing the service URL, service_users, num,
 * school and type. When the login returns RESULT_OK, the host activity is given RESULT_OK, with a
 * "data" extra if the login sent non-empty data, and then backs out. Argument values are kept in
 * static fields so the static nested ImageFragment can read them, so the last instance to reach
 * onActivityCreated sets them for every instance.
 */
package com.brinovo.smartgate.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.imagedownload.utils.AsyncImageLoader;
import com.brinovo.smartgate.imagedownload.utils.StringUtil;
import com.brinovo.smartgate.ui.activity.LoginActivity;
import com.brinovo.smartgate.view.HackyViewPager;
import com.brinovo.smartgate.view.PagerIndicator;

import java.util.ArrayList;

public class CutScenesFragment extends SherlockFragment {
	/**
	 * Static so that ImageFragment.onClick can forward it. It is assigned in onActivityCreated,
	 * not in newInstance.
	 */
	private static int type;
	private static int service_users;

	/**
	 * Only packs the values into the arguments bundle. The static fields are filled from that
	 * bundle later, in onActivityCreated.
	 */
	public static CutScenesFragment newInstance(ArrayList<Uri> uri,
			String serviceurl, int type, int service_users, String num, String school) {
		String serviceUrl = serviceurl;
		CutScenesFragment rf = new CutScenesFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("uri_list", uri);
		args.putString("serviceurl", serviceUrl);
		args.putString("num", num);
		args.putString("school", school);
		args.putInt("type", type);
		args.putInt("service_users", service_users);
		rf.setArguments(args);
		return rf;
	}

	private static String serviceUrl;
	private HackyViewPager pager;
	private Uri[] uris;
	private PagerIndicator mIndicator;
	/**
	 * Set from onPageScrolled, which reports the index of the leftmost page currently visible.
	 */
	private static int position;
	private static String num;
	private static String school;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cutscenesfragment, container,
				false);
		mIndicator = (PagerIndicator) view.findViewById(R.id.indicator);
		return view;
	}

	/**
	 * ImageFragment starts the login with this code through getParentFragment(), and
	 * onActivityResult matches it here.
	 */
	private static final int REQUESTLOGINCODE = 2;

	@Override
	@SuppressLint("HandlerLeak")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<Uri> uri = getArguments().getParcelableArrayList("uri_list");
		serviceUrl = getArguments().getString("serviceurl");
		// Defaults are -1 for type and 0 for service_users when those keys are missing. The
		// "uri_list" argument must be present, or the toArray call below fails.
		type = getArguments().getInt("type", -1);
		service_users = getArguments().getInt("service_users", 0);
		num = getArguments().getString("num");
		school = getArguments().getString("school");
		uris = uri.toArray(new Uri[0]);
		if (uris == null) {
			new RuntimeException(
					"使用getIntent().putExtra(IntentPartner.EXTRA_URL, new Uri[]{});传图片地址");
		}
		pager = (HackyViewPager) getView().findViewById(R.id.view_pager);
		pager.setOnPageChangeListener(new pagerListener());
		// Pages are child fragments of this fragment. That is what lets ImageFragment reach this
		// fragment through getParentFragment().
		pager.setAdapter(new ImageAdapter(getChildFragmentManager()));
		pager.setCurrentItem(0);
		// The indicator gets one circle per URI and is moved in onPageSelected.
		mIndicator.setCircleNum(uris.length);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code other than REQUESTLOGINCODE is left to super. A cancelled login also
		// does nothing here.
		switch (requestCode) {
		case REQUESTLOGINCODE:
			if (resultCode == Activity.RESULT_OK) {
				// When the login returned a non-empty "data" extra, the host gets a "data" extra
				// of its own before closing. Otherwise it gets only RESULT_OK.
				if (data != null&&!TextUtils.isEmpty(data.getStringExtra("data"))) {
					Intent intent_data = new Intent();
					intent_data.putExtra("data", "data");
					getActivity().setResult(Activity.RESULT_OK, intent_data);
					getActivity().onBackPressed();
				}else{
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().onBackPressed();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class pagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
			// Called repeatedly during a drag, so this tracks scrolling rather than only settled
			// pages.
			CutScenesFragment.position = pagePosition;
		}

		@Override
		public void onPageSelected(int pagePosition) {
			mIndicator.update(pagePosition);
		}
	};

	private class ImageAdapter extends FragmentPagerAdapter {
		public ImageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets the string form of its URI as the URL to load and cache.
			return ImageFragment.newInstance(uris[position].toString());
		}

		@Override
		public int getCount() {
			return uris.length;
		}
	}

	public static class ImageFragment extends SherlockFragment implements
			AsyncImageLoader.ImageCallback, View.OnClickListener {
		private ImageView btn_open;
		private ImageView imageView;
		private AsyncImageLoader mAsyncImageLoader;
		private String url;

		public static ImageFragment newInstance(String url) {
			final ImageFragment f = new ImageFragment();
			final Bundle args = new Bundle();
			args.putString("url", url);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
			url = getArguments().getString("url");
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			mAsyncImageLoader = new AsyncImageLoader();
			// Memory caching is turned off, so each page relies on the loader's saved file or a
			// fresh fetch.
			mAsyncImageLoader.setCachInMemery(false);
			final View v = inflater.inflate(R.layout.image_item, null);
			imageView = (ImageView) v.findViewById(R.id.image);
			btn_open = (ImageView) v.findViewById(R.id.open);
			btn_open.setOnClickListener(this);
			// The cache file is named after the last part of the URL, so two URLs with the same
			// file name share one path.
			String savePath = GlobalParams.dir_app + "/.image/"
					+ StringUtil.getFileNameFromUrl(url);
			Bitmap bitmap = mAsyncImageLoader.loadImage(getActivity(), url,
					url, savePath, this);
			// A bitmap returned right away is shown at once. Results passed to imageLoaded are
			// handled there.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			return v;
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		@Override
		public void imageLoaded(Bitmap bitmap, String key) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				// A null bitmap leaves the image empty and shows the guide drawable as the
				// background instead.
				imageView.setBackgroundResource(R.drawable.guide);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.open:
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("serviceurl", serviceUrl);
				intent.putExtra("service_users", service_users);
				intent.putExtra("num", num);
				intent.putExtra("school", school);
				intent.putExtra("type", type);
				// Started from the parent so that the result reaches
				// CutScenesFragment.onActivityResult with REQUESTLOGINCODE.
				getParentFragment().startActivityForResult(intent, REQUESTLOGINCODE);
				break;
			}
		}
	}
}
