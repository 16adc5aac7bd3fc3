/*
 * Home screen showing a background image above a pager of photo grids. After the activity is
 * created, setupViews sizes the pager to two fifths of the screen height and derives the grid's
 * rows from it. loadData then posts a delayed background message whose handler fetches home page
 * data over HTTP and passes the result to the UI thread. handleUiMessage loads the background
 * image and splits the photo list into pages of numColumns × numRows items, each shown by a
 * GridViewFragment. Tapping a tile sends its menu flag and subject to the host activity through
 * the static Callback.
 */
package com.brinovo.smartgate.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.HomePageAdapter;
import com.brinovo.smartgate.entity.HomePageBean;
import com.brinovo.smartgate.entity.PhotoMessage;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragment;
import com.brinovo.smartgate.imagedownload.utils.AsyncImageLoader;
import com.brinovo.smartgate.imagedownload.utils.SDCardUtil;
import com.brinovo.smartgate.imagedownload.utils.StringUtil;
import com.brinovo.smartgate.network.httptask.GetHomePageDataHttpTask;
import com.brinovo.smartgate.utils.DensityUtils;
import com.brinovo.smartgate.utils.DepthPageTransformer;
import com.brinovo.smartgate.utils.ListUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.HackyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页界面
 * 
 */
public class HomePageFragment extends BaseWorkerFragment implements
		AsyncImageLoader.ImageCallback, ViewPager.OnPageChangeListener {

	/**
	 * Result codes passed from the background handler to handleUiMessage, which acts only on
	 * LOGIN_SUCCESS.
	 */
	private static final int LOGIN_SUCCESS = 0;
	private static final int LOGIN_FAIL = 1;
	private static final int LOGIN_FAIL_NODATA = 2;

	private ImageView iv_homepage_bg;
	private HackyViewPager viewPager;

	/**
	 * Static, so every instance shares it; setupViews sets it to 3 and the pager adapter reads it
	 * when building pages.
	 */
	private static int numColumns;

	private int numRows;

	private VUser user;

	/**
	 * Maps each page index to that page's photos; built in handleUiMessage and read by the
	 * adapter's getItem.
	 */
	private Map<Integer, List<PhotoMessage>> homePageFragmentList;

	private HomePageFragmentAdapter homePageAdapter;

	/**
	 * Static so the static nested GridViewFragment can reach it; it holds the most recently
	 * attached activity.
	 */
	private static Callback callback;

	private List<PhotoMessage> photoList;

	private AsyncImageLoader mAsyncImageLoader;

	private DepthPageTransformer depthPagetransformer;

	private static final int MSG_BACK_LOAD_DATA = 3;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callback, otherwise this cast throws
		// ClassCastException.
		callback = (Callback) activity;
	}

	public static HomePageFragment newInstance() {
		HomePageFragment homePageFragment = new HomePageFragment();
		return homePageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.homepage_fragment, container, false);
	}

	private void setupViews() {
		iv_homepage_bg = (ImageView) getView().findViewById(
				R.id.iv_homepage_bg);
		viewPager = (HackyViewPager) getView().findViewById(R.id.view_pager);

		int height = DensityUtils.getHeight(getActivity());
		int width = DensityUtils.getWidth(getActivity());

		DensityUtils.px2dip(getActivity(), width);

		// Integer division runs first: a 1920 px screen gives 1920 / 5 * 2 = 768 px, which is 256
		// dp at density 3.
		int viewpagerHeight = DensityUtils.px2dip(getActivity(), height / 5 * 2);

		numColumns = 3;
		// Rows are whole 90 dp bands of the pager height, so 256 dp gives 256 / 90 = 2 rows.
		numRows = viewpagerHeight / 90 + (viewpagerHeight % 90 > 90 ? 1 : 0);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
		// The pager gets the same two-fifths height in pixels that the row count was derived from.
		layoutParams.height = height / 5 * 2;
		viewPager.setLayoutParams(layoutParams);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
		loadData();
	}

	private void loadData() {
		user = VCache.getCacheUser(getActivity());
		mAsyncImageLoader = new AsyncImageLoader();
		// The image loader keeps bitmaps in memory, and the 300 ms delayed message that follows
		// triggers the fetch in handleBackgroundMessage.
		mAsyncImageLoader.setCachInMemery(true);
		// 加载数据界面
		sendEmptyBackgroundMessageDelayed(MSG_BACK_LOAD_DATA, 300);
	}

	/**
	 * Refreshes only the grid most recently built by the adapter's getItem, which need not be the
	 * visible page.
	 */
	public void updateHomePageAdapter() {
		if (homePageAdapter != null) {
			homePageAdapter.updateHomePageAdapter();
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case MSG_BACK_LOAD_DATA:
			// Runs on the background thread. A null response becomes LOGIN_FAIL and a response
			// that is not ok becomes LOGIN_FAIL_NODATA. An ok response with a null bean leaves
			// what at 0, which equals LOGIN_SUCCESS, with a null obj that handleUiMessage's null
			// check ignores.
			GetHomePageDataHttpTask task = new GetHomePageDataHttpTask();
			GetHomePageDataHttpTask.GetHomePageDataHttpResponse homePageDataHttpResponse = task
					.request(user.getServiceUrl(), user);
			Message message = Message.obtain();
			if (homePageDataHttpResponse != null) {
				if (homePageDataHttpResponse.isOk()) {
					HomePageBean user2 = homePageDataHttpResponse.getUser();
					if (user2 != null) {
						message.what = LOGIN_SUCCESS;
						message.obj = homePageDataHttpResponse.getUser();
					}
				} else {
					message.obj = homePageDataHttpResponse.getUser();
					message.what = LOGIN_FAIL_NODATA;
				}
			} else {
				message.what = LOGIN_FAIL;
			}
			sendUiMessage(message);
			break;

		default:
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case LOGIN_SUCCESS:
			HomePageBean homePage = (HomePageBean) msg.obj;
			if (homePage != null) {
				String url = homePage.getImgUrl();
				// The cache path is CACHE_FOLDER plus the uid, or "visitor" when the uid is null,
				// then "/.image/" and the file name taken from the URL.
				String cacheDirectory = SDCardUtil.CACHE_FOLDER
						+ (user.getUid() == null ? "visitor" : user.getUid())
						+ "/.image/";
				String fileName = StringUtil.getFileNameFromUrl(url);
				String filePath = cacheDirectory + fileName;
				// A non-null return is shown at once; imageLoaded also sets the background when
				// the loader calls back.
				Bitmap bitmap = mAsyncImageLoader.loadImage(getActivity(), url,
						url, filePath, this);
				if (bitmap != null) {
					iv_homepage_bg.setImageBitmap(bitmap);
				}
				photoList = homePage.getPhotoList();

				if (photoList != null && photoList.size() > 0) {
					homePageFragmentList = new HashMap<Integer, List<PhotoMessage>>();
					// Pages hold numColumns × numRows photos: with 3 × 2 = 6 per page, 14 photos
					// give 14 / 6 = 2 pages plus 1 for the remainder of 2, so 3 pages.
					int pageCount = photoList.size() / (numColumns * numRows)
							+ (photoList.size() % (numColumns * numRows) == 0 ? 0
									: 1);
					// Fewer photos than one full page go in unsplit as page 0; otherwise page i
					// asks for the range i × 6 to (i + 1) × 6, so page 2 of the example asks for
					// 12 to 18.
					if (photoList.size() / (numColumns * numRows) == 0) {
						homePageFragmentList.put(0, photoList);
					} else {
						for (int i = 0; i < pageCount; i++) {
							List<PhotoMessage> subList = ListUtils
									.subList(photoList, i * numColumns
											* numRows, (i + 1) * numColumns
											* numRows);
							homePageFragmentList.put(i, subList);
						}
					}
					// The adapter is built once and reused, so later loads only replace the map it
					// reads.
					if (homePageAdapter == null) {
						homePageAdapter = new HomePageFragmentAdapter(
								getChildFragmentManager());
					}
					viewPager.setAdapter(homePageAdapter);
					if (depthPagetransformer == null) {
						depthPagetransformer = new DepthPageTransformer();
					}
					// Passing true draws pages in reverse order while the transformer animates the
					// swipe.
					viewPager.setPageTransformer(true, new DepthPageTransformer());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Pages come from the child fragment manager; getItem runs only for a page whose fragment that
	 * manager does not already hold.
	 */
	private class HomePageFragmentAdapter extends FragmentPagerAdapter {

		/**
		 * The last fragment built by getItem, which is the one updateHomePageAdapter refreshes.
		 */
		private GridViewFragment gridViewFragment;

		public HomePageFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			gridViewFragment = GridViewFragment.newInstance(
					homePageFragmentList.get(arg0), numColumns);
			return gridViewFragment;
		}

		@Override
		public int getCount() {
			// This must match the pageCount used to fill homePageFragmentList, or getItem would
			// look up a missing page; any list shorter than one page counts as 1.
			return photoList.size() / (numColumns * numRows) == 0 ? 1
					: photoList.size()
							/ (numColumns * numRows)
							+ (photoList.size() % (numColumns * numRows) == 0 ? 0
									: 1);
		}

		public void updateHomePageAdapter() {
			if (gridViewFragment != null) {
				gridViewFragment.updateHomePageAdapter();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * AsyncImageLoader callback that sets the background once a bitmap arrives.
	 */
	@Override
	public void imageLoaded(Bitmap bitmap, String imageUrl) {
		if (bitmap != null) {
			iv_homepage_bg.setImageBitmap(bitmap);
		}
	}

	/**
	 * The host activity must implement this; onAttach casts it, and grid tiles report their taps
	 * through it.
	 */
	public interface Callback {
		public void onItemClick(int menuFlag, String newsSubject);
	}

	/**
	 * One page of the home pager: it gets its photos and column count through arguments and
	 * reports tile taps to the static callback.
	 */
	public static class GridViewFragment extends Fragment implements
			AdapterView.OnItemClickListener {

		private GridView gv_homepage_gridview;
		// 数据集合
		private List<PhotoMessage> list;

		private HomePageAdapter gvAdapter;

		private int numColumns;

		/**
		 * Create a new instance of GridViewFragment that will be initialized
		 * with the given arguments.
		 */
		public static GridViewFragment newInstance(List<PhotoMessage> photoList,
				int numColumns) {
			GridViewFragment f = new GridViewFragment();
			Bundle args = new Bundle();
			// The cast requires photoList to actually be an ArrayList; any other List type throws
			// ClassCastException here.
			args.putParcelableArrayList("gridframent",
					(ArrayList<PhotoMessage>) photoList);
			args.putInt("numColumns", numColumns);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.gridviewfragment, null);
			gv_homepage_gridview = (GridView) v
					.findViewById(R.id.gv_homepage_gridview);
			gv_homepage_gridview.setOnItemClickListener(this);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// 得到当前选项卡的数据集合
			list = getArguments().getParcelableArrayList("gridframent");
			// Falls back to one column when the argument is missing.
			numColumns = getArguments().getInt("numColumns", 1);
			// 初始化数据
			initData();
		}

		private void initData() {
			gv_homepage_gridview.setNumColumns(numColumns);
			// The adapter is created only once, over the list read from the arguments; later
			// refreshes go through notifyDataSetChanged.
			if (gvAdapter == null) {
				gvAdapter = new HomePageAdapter(getActivity(), list);
				gv_homepage_gridview.setAdapter(gvAdapter);
			}
		}

		public void updateHomePageAdapter() {
			if (gvAdapter != null) {
				gvAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Looks up the tapped tile and forwards its menu flag and subject to the most recently
			// attached host activity.
			PhotoMessage photoInfo = (PhotoMessage) gv_homepage_gridview
					.getItemAtPosition(position);
			int menu_flag = photoInfo.getMenu_flag();
			callback.onItemClick(menu_flag, photoInfo.getNewsSubject());
		}
	}

}
