/*
 * Shows the details of one service, looked up by the service number passed in the intent, and lets
 * the user enter that service from the page. A worker thread fetches the details and posts them to
 * mHandler, which fills the views and the screenshot gallery. Screenshots are loaded lazily: once
 * the gallery selection has stayed unchanged for a second, the current image and its neighbours
 * are queued in url, decoded on threads into imagesCache, and the adapter is refreshed. The entry
 * button runs a chain of steps: cloud login if needed, then register or log in on the service
 * server, then link the cloud account and open the main drawer screen. galleryIndex, urls, url and
 * imagesCache are all touched from both worker threads and the main thread.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.SAsyncTask;
import com.brinovo.smartgate.adapter.GalleryFlowAdapter;
import com.brinovo.smartgate.dao.ImageHash;
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.entity.ServiceDetailBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.ImageLoadNet;
import com.brinovo.smartgate.network.httptask.CloudRelation2UserHttpTask;
import com.brinovo.smartgate.network.httptask.DiscoveryServiceDetailTask;
import com.brinovo.smartgate.network.httptask.LoginHttpTask;
import com.brinovo.smartgate.network.httptask.UserRegisterHttpTask;
import com.brinovo.smartgate.utils.FileUtils;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.GalleryFlow;
import com.brinovo.smartgate.widget.LoadingDialog;
import com.brinovo.smartgate.widget.SToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//发现详情页面
public class DiscoveryDetailActivity extends FragmentActivity implements
		View.OnClickListener {

	private String serviceNo;
	private ImageView iv_commontitle_left;
	private TextView tv_commontitle_title;
	private ImageView iv_commontitle_back;
	private ImageView iv_head_picture;
	private TextView tv_head_entry;
	private TextView tv_head_name;
	private TextView tv_head_num;
	private TextView tv_service_number;
	private TextView tv_service_provider;
	private TextView tv_service_classification;
	private GalleryFlow gf_picture_wall;
	private TextView tv_description;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	private String server_url;
	private VUser cloudUser;
	private String password;
	private String accountno;
	private String userName;
	private static final int REQUESTCODE = 54;
	private String companyName;
	private String isFromService;
	private GalleryFlowAdapter galleryFlowAdapter;

	private int galleryIndex = 0;

	private SchoolDao schoolDao;
	/**
	 * Static map from screenshot URL to decoded bitmap, filled by LoadImageTask and emptied in
	 * onDestroy; every access here locks on the map itself.
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	/**
	 * urls holds the full screenshot list from the detail response; url is the queue of URLs
	 * waiting to be loaded, filled by GalleryWhetherStopTask and drained by message 2.
	 */
	List<String> urls = new ArrayList<String>();
	List<String> url = new ArrayList<String>();

	/**
	 * Main-thread dispatcher for the worker threads. Message -1 is a failure with optional toast
	 * text, 0 carries the detail bean, 1 refreshes the gallery after a bitmap is cached, and 2
	 * starts loading the queued URLs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the loading dialog shown in initData; the toast appears only when the worker
			// supplied non-empty text.
			case -1:
				LoadingDialog.hide(getSupportFragmentManager());
				String msgs = (String) msg.obj;
				if (!TextUtils.isEmpty(msgs)) {
					SToast.makeText(DiscoveryDetailActivity.this, msgs,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 0:
				LoadingDialog.hide(getSupportFragmentManager());
				ServiceDetailBean serviceDetailBean = (ServiceDetailBean) msg.obj;
				imgLoader.displayImage(serviceDetailBean.getService_logo(),
						iv_head_picture, options, null);
				tv_head_name.setText(serviceDetailBean.getCommany_name());
				tv_head_num.setText(serviceDetailBean.getService_users() + "人在学");
				tv_service_number.setText(serviceDetailBean.getRegister_code());
				tv_service_provider.setText(serviceDetailBean.getCommany_name());

				tv_service_classification.setText(serviceDetailBean
						.getTypeName());
				tv_description.setText(serviceDetailBean.getDescription());

				// 初始化GalleryFlowAdapter
				if (galleryFlowAdapter == null) {
					galleryFlowAdapter = new GalleryFlowAdapter(
							DiscoveryDetailActivity.this);
					gf_picture_wall.setAdapter(galleryFlowAdapter);
				}
				urls = serviceDetailBean.getScreenshots();
				if (urls != null && urls.size() > 0) {
					// Keeps the index inside the new list; for example, index 7 with 5 screenshots
					// becomes 2.
					galleryIndex %= urls.size();
					galleryFlowAdapter.setData(urls);
					startFlying();
					// Starts in the middle of the list, for example position 2 of 5, so there are
					// images on both sides.
					gf_picture_wall.setSelection(urls.size() / 2);
				} else {
					galleryIndex = 0;
				}
				break;
			case 1:
				galleryFlowAdapter.notifyDataSetChanged();
				break;
			case 2:// 加载图片
				// Each LoadImageTask keeps its own copy of the URL string, so clearing the queue
				// right after starting them does not affect the running threads.
				for (int i = 0; i < url.size(); i++) {
					String str = url.get(i);
					LoadImageTask galleryImageLoad = new LoadImageTask(str);
					galleryImageLoad.start();
				}
				url.clear();
				break;
			}

		};
	};

	// 每1.5秒向右滑动一张截图
	private Runnable rightFlying = new Runnable() {

		@Override
		public void run() {
			// Wraps around at the end; with 5 screenshots, index 4 becomes 0. The runnable posts
			// itself again after 1500 ms, so once started it repeats until it is removed.
			galleryIndex = (galleryIndex + 1) % urls.size();
			gf_picture_wall.slide(1);
			mHandler.postDelayed(this, 1500L);
		}
	};

	public void startFlying() {
	}

	public void stopFlying() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData and initListener, because both use the views it looks
		// up.
		setContentView(R.layout.discovery_detail_activity);
		schoolDao = new SchoolDao(this);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Locks the same object that LoadImageTask locks before writing, so a clear cannot
		// interleave with a put.
		synchronized (imagesCache) {
			imagesCache.clear();
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		// The title bar is a custom action bar view, so its children are found on the inflated
		// view v, not through the activity's findViewById.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) v
				.findViewById(R.id.iv_commontitle_left);
		tv_commontitle_title = (TextView) v
				.findViewById(R.id.tv_commontitle_leftbacktitle);
		iv_commontitle_back = (ImageView) v
				.findViewById(R.id.iv_commontitle_back);
		getActionBar().setCustomView(v);

		iv_head_picture = (ImageView) findViewById(R.id.iv_head_picture);
		tv_head_entry = (TextView) findViewById(R.id.tv_head_entry);
		tv_head_name = (TextView) findViewById(R.id.tv_head_name);
		tv_head_num = (TextView) findViewById(R.id.tv_head_num);
		tv_service_number = (TextView) findViewById(R.id.tv_service_number);
		tv_service_provider = (TextView) findViewById(R.id.tv_service_provider);
		tv_service_classification = (TextView) findViewById(R.id.tv_service_classification);
		gf_picture_wall = (GalleryFlow) findViewById(R.id.gf_picture_wall);
		tv_description = (TextView) findViewById(R.id.tv_description);
	}

	private void initData() {
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		tv_commontitle_title.setText("服务详情");
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.study_snapshot);
		// Every value below comes from intent extras and may be null; later steps test them with
		// TextUtils.isEmpty.
		serviceNo = getIntent().getStringExtra("serviceno");
		userName = getIntent().getStringExtra("username");
		server_url = getIntent().getStringExtra("server_url");
		password = getIntent().getStringExtra("password");
		accountno = getIntent().getStringExtra("accountno");
		companyName = getIntent().getStringExtra("companyName");
		isFromService = getIntent().getStringExtra("isFromService");
		// Shown before the detail thread starts; the handler's -1 and 0 cases hide it again.
		LoadingDialog.show("正在获取详情信息", getSupportFragmentManager());
		new ServiceDetailTask().start();
		VUser user = VCache.getCacheUser(DiscoveryDetailActivity.this);

		// The button reads as already logged in and is made non-clickable only when the cached
		// user's service URL is non-empty and equal to this page's server_url; otherwise it offers
		// entry.
		String cacheurl = user.getServiceUrl();
		if (!TextUtils.isEmpty(cacheurl) && !TextUtils.isEmpty(server_url)
				&& cacheurl.equals(server_url)) {
			tv_head_entry.setText("已登录");
			tv_head_entry.setClickable(false);
		} else {
			tv_head_entry.setText("进入");
			tv_head_entry.setClickable(true);
		}
	}

	private void initListener() {
		iv_commontitle_back.setOnClickListener(this);
		tv_head_entry.setOnClickListener(this);
		gf_picture_wall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Records the position and starts a new check thread on every selection change;
				// only a thread whose snapshot of the index still matches after its sleep queues
				// images.
				galleryIndex = arg2;
				galleryIndex %= urls.size();
				new GalleryWhetherStopTask().start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			finish();
			break;
		case R.id.tv_head_entry:

			// Nothing happens without a service number. With no cached cloud user name, the cloud
			// login screen opens for a result. Otherwise, if any of accountno, password or
			// server_url is missing, the cloud user is registered on this server; if all three are
			// present, those stored credentials are used to log in.
			if (!TextUtils.isEmpty(serviceNo)) {
				// Stored in a field because cloudRelate2User later reads the cloud user name from
				// it.
				cloudUser = VCache
						.getYunCacheUser(DiscoveryDetailActivity.this);
				if (cloudUser == null
						|| TextUtils.isEmpty(cloudUser.getUserName())) {
					Intent intent = new Intent(
							DiscoveryDetailActivity.this,
							YunLoginActivity.class);
					intent.putExtra("serviceno", serviceNo);
					intent.putExtra("server_url", server_url);
					intent.putExtra("companyName", companyName);
					startActivityForResult(intent, REQUESTCODE);
				} else {
					// 刚登录过，直接注册
					if (TextUtils.isEmpty(accountno)
							|| TextUtils.isEmpty(password)
							|| TextUtils.isEmpty(server_url)) {
						userRegister(cloudUser);
					} else {
						// 已经注册，登录获取cookie
						userLogin();
					}

				}
			}
			break;
		}

	}

	/**
	 * Registers the cloud user's name, login name and password at server_url. On success, the
	 * password, server URL and service number are set on the returned user, it is cached, and the
	 * account linking step follows. On failure, the same credentials are tried as a login instead.
	 */
	private void userRegister(final VUser user) {
		new SAsyncTask<Void, Void, VUser>(DiscoveryDetailActivity.this,
				R.string.user_regiser) {
			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);
			}

			@Override
			protected VUser doInBackground(FragmentActivity context,
					Void... params) throws Exception {
				UserRegisterHttpTask registerTask = new UserRegisterHttpTask();
				UserRegisterHttpTask.UserRegisterHttpResponse response = registerTask.request(context,
						user.getUserName(), user.getLoginName(),
						user.getUser_pwd(), server_url);
				if (response != null && response.isOk()) {
					return response.getUser();
				}
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, VUser result) {
				super.onPostExecute(context, result);
				if (result != null && result.isSucess()) {
					result.setLogin_password(user.getUser_pwd());
					result.setServiceUrl(server_url);
					result.setNumber(serviceNo);

					// 把cookie全局缓存
					VCache.setCacheUser(context, result);
					VCache.cacheUserInfo(context, result, server_url, serviceNo,
							user.getUser_pwd());
					cloudRelate2User(result);
				} else {
					// 有可能account 已经被注册过，尝试登录
					cloudUserLogin(user);

				}
			}
		}.execute((Void[]) null);
	}

	/**
	 * Logs in with the account number and password from the intent. Success follows the same
	 * caching and linking path as registration; failure opens the manual login screen with the
	 * server URL and service number.
	 */
	private void userLogin() {
		new SAsyncTask<Void, Void, VUser>(DiscoveryDetailActivity.this,
				R.string.register_server) {
			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);
			}

			@Override
			protected VUser doInBackground(FragmentActivity context,
					Void... params) {
				LoginHttpTask login = new LoginHttpTask();
				// The arguments go in the order password, account, URL, the same order
				// cloudUserLogin uses.
				LoginHttpTask.LoginHttpResponse response = login.request(context,
						password, accountno, server_url);

				if (response != null && response.isOk()) {
					return response.getUser();
				}
				return null;

			}

			@Override
			protected void onPostExecute(FragmentActivity context, VUser result) {
				super.onPostExecute(context, result);
				if (result != null && result.isSucess()) {
					result.setLogin_password(password);
					result.setServiceUrl(server_url);
					result.setNumber(serviceNo);
					// 把cookie全局缓存
					VCache.setCacheUser(context, result);
					VCache.cacheUserInfo(context, result, server_url, serviceNo,
							password);
					cloudRelate2User(result);
				} else {
					Intent intent = new Intent(DiscoveryDetailActivity.this,
							LoginActivity.class);
					intent.putExtra("serviceurl", server_url);
					intent.putExtra("num", serviceNo);
					startActivity(intent);
				}
			}
		}.execute((Void[]) null);
	}

	/**
	 * Fallback after a failed registration: logs in at server_url using the cloud user's password
	 * and user name as the account. Success caches the user and links it; failure opens the manual
	 * login screen.
	 */
	private void cloudUserLogin(final VUser cloud2User) {
		new SAsyncTask<Void, Void, VUser>(DiscoveryDetailActivity.this,
				R.string.user_regiser) {
			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);
			}

			@Override
			protected VUser doInBackground(FragmentActivity context,
					Void... params) throws Exception {
				LoginHttpTask login = new LoginHttpTask();
				LoginHttpTask.LoginHttpResponse response = login.request(context,
						cloud2User.getUser_pwd(), cloud2User.getUserName(),
						server_url);

				if (response != null && response.isOk()) {
					return response.getUser();
				}
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, VUser result) {
				super.onPostExecute(context, result);
				if (result != null && result.isSucess()) {
					result.setLogin_password(cloud2User.getUser_pwd());
					result.setServiceUrl(server_url);
					result.setNumber(serviceNo);
					// 把cookie全局缓存
					VCache.setCacheUser(context, result);
					VCache.cacheUserInfo(context, result, server_url, serviceNo,
							cloud2User.getUser_pwd());
					cloudRelate2User(result);
				} else {
					Intent intent = new Intent(DiscoveryDetailActivity.this,
							LoginActivity.class);
					intent.putExtra("serviceurl", server_url);
					intent.putExtra("num", serviceNo);
					startActivity(intent);
				}
			}
		}.execute((Void[]) null);
	}

	/**
	 * The broadcast goes out before the request starts. The request combines the cloud user name
	 * from the cloudUser field with the number, login name and password that the caller set on
	 * user just before calling.
	 */
	private void cloudRelate2User(final VUser user) {
		Intent finishDiscoverIntent = new Intent();
		finishDiscoverIntent.setAction("com.brinovo.smargate.finishPre");
		sendBroadcast(finishDiscoverIntent);
		new SAsyncTask<Void, Void, String>(DiscoveryDetailActivity.this,
				R.string.register_server) {
			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);
			}

			@Override
			protected String doInBackground(FragmentActivity context,
					Void... params) throws Exception {

				CloudRelation2UserHttpTask relationTask = new CloudRelation2UserHttpTask();
				CloudRelation2UserHttpTask.CloudRelation2UserHttpResponse response = relationTask.request(context,
						cloudUser.getUserName(), user.getNumber(),
						user.getLoginName(), user.getLogin_password());
				// Any non-null response counts, whatever its content.
				if (response != null) {
					return response.getUser();
				}
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, String result) {
				// Opens the drawer screen and closes this page whether or not linking returned a
				// result; positionType is read from the user that the caller cached just before.
				super.onPostExecute(context, result);
				VUser cacheUser = VCache.getCacheUser(context);
				Intent intent = new Intent(DiscoveryDetailActivity.this,
						NavigationDrawerActivity.class);
				intent.putExtra("positionType", cacheUser.getPositionType());
				startActivity(intent);
				DiscoveryDetailActivity.this.finish();
			}
		}.execute((Void[]) null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the cloud login screen with no result data sends the same
		// broadcast as cloudRelate2User and closes the page; any other outcome leaves the page as
		// it is.
		switch (requestCode) {
		case REQUESTCODE:
			if (resultCode == RESULT_OK) {
				if (data == null) {

					Intent finishDiscoverIntent = new Intent();
					finishDiscoverIntent
							.setAction("com.brinovo.smargate.finishPre");
					sendBroadcast(finishDiscoverIntent);
					finish();
				}
			}
			break;
		}
	}

	/**
	 * Fetches the details for serviceNo off the main thread and turns the outcome into exactly one
	 * handler message. An OK response with a bean gives message 0. An OK response without a bean
	 * gives -1 with the response message or a default. Anything else gives -1 with the error
	 * message or another default.
	 */
	private class ServiceDetailTask extends Thread {

		@Override
		public void run() {
			DiscoveryServiceDetailTask discoveryServiceDetailTask = new DiscoveryServiceDetailTask();
			DiscoveryServiceDetailTask.DiscoveryServiceDetailResponse discoveryServiceDetailResponse = discoveryServiceDetailTask
					.request(serviceNo);

			Message msg = Message.obtain();
			if (discoveryServiceDetailResponse != null
					&& discoveryServiceDetailResponse.isOk()) {
				ServiceDetailBean serviceDetailBean = discoveryServiceDetailResponse
						.getServiceDetailBean();
				if (serviceDetailBean == null) {
					msg.what = -1;
					String message = discoveryServiceDetailResponse.getMsg();
					if (TextUtils.isEmpty(message)) {
						message = "没有服务详细信息";
					}
					msg.obj = message;
					mHandler.sendMessage(msg);
				} else {
					msg.obj = serviceDetailBean;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			} else {
				msg.what = -1;
				msg.obj = discoveryServiceDetailResponse != null
						&& !TextUtils.isEmpty(discoveryServiceDetailResponse
								.getErrorMsg()) ? discoveryServiceDetailResponse
						.getErrorMsg() : "获取详细信息失败";
				mHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Makes one screenshot available in imagesCache, using a file cache keyed by a hash of the
	 * URL, then sends message 1 so the gallery redraws.
	 */
	private class LoadImageTask extends Thread {

		private String url;

		public LoadImageTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				byte[] data;
				Bitmap bitmap = null;

				String img_path = GlobalParams.dir_app + "/" + ".serviceimg"
						+ "/";
				File imageDir = new File(img_path);
				// If the cache path exists but is not a directory, it is deleted so the directory
				// can be created in its place.
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				} else if (!imageDir.isDirectory()) {
					imageDir.delete();
					imageDir.mkdirs();
				}

				String fullName = img_path + ImageHash.mixHashStr(url);

				boolean isExists = FileUtils.compare(fullName);
				// When the check reports no cached file, the bytes are downloaded, decoded, cached
				// in memory and then written to disk. Otherwise the bytes are read from disk and
				// decoded.
				if (!isExists) {
					ImageLoadNet imageLoadNet = new ImageLoadNet();
					data = imageLoadNet.downloadResource(DiscoveryDetailActivity.this,
							url);
					bitmap = BitmapFactory
							.decodeByteArray(data, 0, data.length);
					synchronized (imagesCache) {
						imagesCache.put(url, bitmap);
					}
					FileUtils.saveData(fullName, data);
				} else {
					data = FileUtils.readData(fullName);
					bitmap = BitmapFactory
							.decodeByteArray(data, 0, data.length);
					synchronized (imagesCache) {
						imagesCache.put(url, bitmap);
					}
				}
				Message msg = Message.obtain();
				msg.what = 1;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Waits one second and checks whether the selection has settled. If galleryIndex still equals
	 * the value captured before the sleep, it queues the current URL and its existing neighbours,
	 * then sends message 2.
	 */
	private class GalleryWhetherStopTask extends Thread {
		@Override
		public void run() {
			try {
				int index = galleryIndex;
				Thread.sleep(1000);
				if (index == galleryIndex) {// 表示时间轮播器已经停止
					url.add(urls.get(galleryIndex));
					// 加载前三条数据
					if (galleryIndex != 0 && urls.get(galleryIndex - 1) != null) {
						url.add(urls.get(galleryIndex - 1));
					}
					if (galleryIndex != urls.size() - 1
							&& urls.get(galleryIndex + 1) != null) {
						url.add(urls.get(galleryIndex + 1));
					}
					Message m = new Message();
					m.what = 2;
					mHandler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
