/*
 * A settings screen built on two message loops from BaseWorkerFragment: background messages
 * measure and clear caches, and UI messages update the views. onStart posts MSG_INITVIEW after 500
 * ms. The UI handler then inflates setting_info into an empty container, connects checkboxes to
 * SharedPreferences, and queues a background size query. That query calls a hidden PackageManager
 * method by reflection, and PkgCachSize posts the result back as a UI message. clearCacheListener
 * shows a loading dialog and starts a normal or full clean, and both end in FEFLSH_UI, which hides
 * the dialog and shows 0KB.
 */
package com.brinovo.smartgate.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.VApplication;
import com.brinovo.smartgate.dialog.ClearCacheDialog;
import com.brinovo.smartgate.entity.AppInfoMessage;
import com.brinovo.smartgate.entity.MenuMessage;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragment;
import com.brinovo.smartgate.network.httptask.CourseLocalServerHttpTask;
import com.brinovo.smartgate.service.VNotifyService;
import com.brinovo.smartgate.ui.activity.AboutActivity;
import com.brinovo.smartgate.ui.activity.PersonActivity;
import com.brinovo.smartgate.utils.SizeUtil;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.utils.VersionUtils;
import com.brinovo.smartgate.widget.LoadingDialog;
import com.brinovo.smartgate.widget.SToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class SettingInfoFragment extends BaseWorkerFragment implements View.OnClickListener {

	/**
	 * Used as the log tag and as the tag for the clear-cache dialog.
	 */
	public static final String TAG = SettingInfoFragment.class.getSimpleName();

	/**
	 * MSG_BACK_LOAD_DATA has two meanings. In the background loop it starts the size query, and in
	 * the UI loop it carries the measured size in msg.obj.
	 */
	private static final int MSG_BACK_LOAD_DATA = 0;
	private static final int MSG_CLEAN_DATA = 1;
	private static final int FEFLSH_UI = 2;
	private static final int MSG_INITVIEW = 3;
	private static final int MSG_CLEAN_ALL = 4;
	private RelativeLayout rl_clear_cache;
	private RelativeLayout rl_news;
	private TextView tv_person_info, tv_cash_size, tv_app_version_no, tv_about;
	private CheckBox cb_news_notice, cb_auto_login;
	private boolean state, stateAuto_login;
	private PackageManager pm;
	private String packageNames;
	private PkgCachSize pkg;
	private SharedPreferences preferences;
	private ImageView im_qrcode;
	private LinearLayout layout;
	/**
	 * Static, so every instance shares one FragmentManager, and each onCreateView call replaces
	 * it. LoadingDialog show and hide both use it.
	 */
	private static FragmentManager fm = null;
	private LayoutInflater inflater;

	/**
	 * The user is stored in the arguments under the key "user".
	 */
	public static SettingInfoFragment newInstance(VUser users) {
		SettingInfoFragment settingInfoFragment = new SettingInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("user", users);
		settingInfoFragment.setArguments(bundle);
		return settingInfoFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pm is later used on the background loop by cleanCach, and inflater is used when
		// MSG_INITVIEW builds the settings view.
		pm = getActivity().getPackageManager();
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the fragment starts, so MSG_INITVIEW can arrive more than once;
		// handleUiMessage guards against adding the view again.
		sendEmptyUiMessageDelayed(MSG_INITVIEW, 500);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case MSG_BACK_LOAD_DATA:
			// This only asks for the cache size. The answer arrives later through PkgCachSize.
			cleanCach();
			break;
		case MSG_CLEAN_DATA:
			// A normal clean clears VCache and only the lesson downloads that clearPlayCache
			// selects, then tells the UI loop it is done.
			VCache.cleanCache(getActivity());
			// 清理课程点播缓存
			clearPlayCache();
			Message message = Message.obtain();
			message.what = FEFLSH_UI;
			sendUiMessage(message);
			break;
		case MSG_CLEAN_ALL:
			// A full clean clears VCache, moves all downloads, and clears the learning file cache
			// under dir_app/uid.
			VCache.cleanCache(getActivity());
			// 移动课程档案
			CourseLocalServerHttpTask.moveDownLoad(getActivity());
			// 清理播放缓存数据
			VCache.cleanLearnFileCache(GlobalParams.dir_app + "/" + VCache.getCacheUser(getActivity()).getUid());
			Message message1 = Message.obtain();
			message1.what = FEFLSH_UI;
			sendUiMessage(message1);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads LessonDownload.info under dir_app/uid and splits it into lines. Each line is split on
	 * '|', and only entries whose second field is "0" have their first field passed to
	 * moveDownLoad. For example, "a|0\nb|1" moves only "a". Any exception, such as a line with no
	 * '|', is caught, which ends the loop.
	 */
	private void clearPlayCache() {
		VUser mUser = VCache.getCacheUser(getActivity());
		File file=new File(GlobalParams.dir_app + "/" + mUser.getUid()+"/"+"LessonDownload.info");
 		if (mUser != null&&file.exists()) {
			try {
				FileInputStream fis=new FileInputStream(file);
				int length = fis.available();
				byte[] buffer = new byte[length];
				fis.read(buffer);
				String res = new String(buffer, "UTF-8");
				fis.close();
				// A run of newlines counts as one separator, so blank lines between entries do not
				// become empty entries.
				String pattern = "[\\n]+";
				Pattern r = Pattern.compile(pattern);
				String[] strs = r.split(res);
				for (int i = 0; i < strs.length; i++) {
					String[] datas = strs[i].split("\\|");
					if (datas[1].equals("0")) {
						CourseLocalServerHttpTask.moveDownLoad(getActivity(),
								datas[0]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A failure at any step is logged, and no size is ever posted, so tv_cash_size keeps its
	 * layout text.
	 */
	private void cleanCach() {
		try {
			PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(),
					0);
			packageNames = info.packageName;
			// getPackageSizeInfo is hidden API, so it is called by reflection
			Method method = PackageManager.class.getDeclaredMethod(
					"getPackageSizeInfo",
					new Class[] { String.class, IPackageStatsObserver.class });
			method.invoke(pm, new Object[] { packageNames, new PkgCachSize() });
		} catch (Exception e) {
			Log.e(TAG, "NoSuchMethodException");
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only an empty container is inflated here. The real settings view is added later by
		// MSG_INITVIEW.
		View v = inflater.inflate(R.layout.empy_fragment, container, false);
		layout = (LinearLayout) v.findViewById(R.id.empy_layout);
		fm = getFragmentManager();
		return v;
	}

	// 初始化page中的view
		private void init(View v) {
			// preferences is loaded only while the activity is alive, yet both checkbox listeners
			// below use it.
			if (getActivity() != null && !getActivity().isFinishing()) {
				preferences = getActivity().getSharedPreferences("volvo_prefence",
						Context.MODE_PRIVATE);
				// By default notifications are off and auto login is on.
				state = preferences.getBoolean("service_state", false);
				stateAuto_login = preferences.getBoolean("stateauto_login", true);
			}
			rl_clear_cache = (RelativeLayout) v.findViewById(R.id.rl_clear_cache);
			tv_person_info = (TextView) v.findViewById(R.id.tv_person_info);
			tv_cash_size = (TextView) v.findViewById(R.id.tv_cash_size);
			tv_app_version_no = (TextView) v.findViewById(R.id.tv_app_version_no);

			tv_about = (TextView) v.findViewById(R.id.tv_about);
			cb_news_notice = (CheckBox) v.findViewById(R.id.cb_news_notice);
			cb_auto_login = (CheckBox) v.findViewById(R.id.cb_auto_login);
			im_qrcode = (ImageView) v.findViewById(R.id.im_qrcode);
			rl_news = (RelativeLayout) v.findViewById(R.id.rl_news);
			tv_app_version_no.setText(VersionUtils.getVolvoVersionName(getActivity(),false));
			rl_clear_cache.setOnClickListener(this);
			tv_person_info.setOnClickListener(this);
			tv_about.setOnClickListener(this);

			// The initial state is set before the listeners are attached, so restoring it does not
			// show toasts, start the service or write preferences.
			cb_news_notice.setChecked(state);
			cb_auto_login.setChecked(stateAuto_login);
			cb_news_notice
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								SToast.makeText(getActivity(), "开启通知提醒",
										Toast.LENGTH_SHORT).show();
								// Turning this on starts VNotifyService and turning it off stops
								// it. Either way the choice is saved under "service_state".
								getActivity().startService(
										new Intent(getActivity(),
												VNotifyService.class));
							} else {
								SToast.makeText(getActivity(), "关闭通知提醒",
										Toast.LENGTH_SHORT).show();

								getActivity().stopService(
										new Intent(getActivity(),
												VNotifyService.class));
							}

							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("service_state", isChecked);
							editor.commit();
						}
					});
			cb_auto_login
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							SharedPreferences.Editor editor = preferences.edit();
							if (isChecked) {
								SToast.makeText(getActivity(), "自动登录开启",
										Toast.LENGTH_SHORT).show();

							} else {
								SToast.makeText(getActivity(), "自动登录关闭",
										Toast.LENGTH_SHORT).show();

							}
							editor.putBoolean("stateauto_login", isChecked);
							editor.commit();
						}
					});

			// The news row is shown only when an entry in menu key 0 has a parent or child name
			// equal to the literal "消息中心". A null list keeps the row hidden.
			VUser user = VCache.getCacheUser(getActivity());
			Map<Integer, MenuMessage> appInfo = user.getAPPInfo();
			List<AppInfoMessage> info = appInfo.get(0).getAppInfo();
			boolean isNewsVisible = false;
			if (info != null) {
				for (int i = 0; i < info.size(); i++) {

					AppInfoMessage appInfoMessage = info.get(i);
					String menuParentName = appInfoMessage.getMenuParentName();
					String menuChildtName = appInfoMessage.getMenuChildtName();

					if ("消息中心".equals(menuParentName)
							|| "消息中心".equals(menuChildtName)) {
						isNewsVisible = true;
						break;
					}
					isNewsVisible = false;
				}
			}
			// 推送提醒不可用隐藏
			if (isNewsVisible) {
				rl_news.setVisibility(View.VISIBLE);
			} else {
				rl_news.setVisibility(View.GONE);
			}
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_person_info:
			startActivity(new Intent(getActivity(), PersonActivity.class));
			break;
		case R.id.rl_clear_cache:
			new ClearCacheDialog().show(getFragmentManager(), TAG);
			break;
		case R.id.tv_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_BACK_LOAD_DATA:
			// msg.obj is the long boxed by PkgCachSize, unboxed here.
			long size = (Long) msg.obj;
			tv_cash_size.setText(SizeUtil.getSize(size));
			break;
		case FEFLSH_UI:
			// Hides the loading dialog that clearCacheListener opened, using the shared fm.
			LoadingDialog.hide(fm);
			SToast.makeText(getActivity(), R.string.cache_is_clean, Toast.LENGTH_SHORT)
					.show();
			// The size is set to 0KB directly, without measuring again.
			tv_cash_size.setText("0KB");
			break;
		case MSG_INITVIEW:
			// The child count check decides whether the settings view is inflated again when
			// MSG_INITVIEW is repeated.
			if (layout.getChildCount() <= 1) {
				View setting_info = inflater.inflate(R.layout.setting_info, null);
				init(setting_info);
				layout.addView(setting_info);
				// Measuring starts 100 ms after the view is added, so tv_cash_size already exists
				// when the result comes back.
				sendEmptyBackgroundMessageDelayed(MSG_BACK_LOAD_DATA, 100);
				setImage();
			}
			break;
		}
	}

	/**
	 * Nothing happens when app_id is empty, "null" or the default id. Otherwise the string array
	 * named by app_id is looked up, and its third element names a drawable. For example, an array
	 * x with x[2] = "logo" loads R.drawable.logo, and an empty or "null" element hides the image.
	 */
	private void setImage() {
		String app_id = VApplication.getApp_id();
		String default_id = getResources().getString(R.string.default_id);
		if (TextUtils.isEmpty(app_id) || "null".equals(app_id)
				|| default_id.equals(app_id))
			return;
		Resources resources = getResources();
		int indentify = resources.getIdentifier(app_id, "array", getActivity()
				.getPackageName());
		String[] stringArray = resources.getStringArray(indentify);
		String logo_name = stringArray[2];
		if (TextUtils.isEmpty(logo_name) || "null".equals(logo_name))
			im_qrcode.setVisibility(View.GONE);
		else {
			int img_id = resources.getIdentifier(logo_name, "drawable",
					getActivity().getPackageName());
			Drawable drawable = resources.getDrawable(img_id);
			im_qrcode.setImageDrawable(drawable);
		}

	}

	/**
	 * Receives the package-size result and posts only externalCacheSize to the UI loop. The
	 * succeeded flag is not checked.
	 */
	private class PkgCachSize extends IPackageStatsObserver.Stub {

		@Override
		public void onGetStatsCompleted(final PackageStats pStats,
				boolean succeeded) throws RemoteException {

			long size = pStats.externalCacheSize;
			Message msg = Message.obtain();
			msg.obj = size;
			msg.what = MSG_BACK_LOAD_DATA;
			sendUiMessage(msg);

		}
	}

	/**
	 * resid is the id of the chosen radio button: rb_normal_clear queues MSG_CLEAN_DATA and
	 * rb_all_clear queues MSG_CLEAN_ALL. The loading dialog is shown before the id is checked.
	 */
	public void clearCacheListener(Fragment fragment,int resid){
		LoadingDialog.show("清除中...", fm);
		switch (resid) {
		case R.id.rb_normal_clear:
			sendEmptyBackgroundMessage(MSG_CLEAN_DATA);
			break;
		case R.id.rb_all_clear:
			sendEmptyBackgroundMessage(MSG_CLEAN_ALL);
			break;
		}
	}
}
