/*
 * Shows a discovery screen with three tabs (home, service and category) that swap a child fragment
 * into one content container, plus a left-hand category list that is visible only on the category
 * tab. The starting tab comes from the fragment arguments and is applied in onStart, which also
 * starts a background thread to fetch service categories; mHandler receives the result on the main
 * thread and fills the left list or shows a toast. The service tab needs a cached user, otherwise
 * a login screen is started for result and onActivityResult picks the tab. A receiver registered
 * in onCreateView finishes the host activity and is unregistered in onDestroy.
 */
package com.brinovo.smartgate.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.DiscoveryLeftAdapter;
import com.brinovo.smartgate.entity.ServiceCateBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.DiscoveryCatalogTask;
import com.brinovo.smartgate.ui.activity.YunLoginActivity;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.SToast;

import java.lang.reflect.Field;
import java.util.List;

public class DiscoveryMainFragment extends Fragment implements View.OnClickListener {

	/**
	 * Message codes that ServiceCateTask sends to mHandler to tell a filled category list apart
	 * from an error text.
	 */
	private static final int MSG_WHAT_SUCCESS = 0;
	private static final int MSG_WHAT_FAIL = -1;

	private FragmentManager fragmentManager;
	
	private TextView tv_discovery_catalog;
	private TextView tv_discovery_home;
	private TextView tv_discovery_service;

	private ListView lv_catalog_left;
	private DiscoveryLeftAdapter discoveryLeftAdapter;

	private String fromWhere = null;

	/**
	 * Request code for the login screen; onActivityResult reacts to no other code.
	 */
	private static final int REQUESTCODE = 55;

	private FinishByReceive br;

	/**
	 * Current tab, 0 for home and 1 for service; the category tab never changes it.
	 */
	private int type = 0;

	/**
	 * The string is stored under "type" and later forwarded to the login screen as fromWhere,
	 * while the int chooses the starting tab.
	 */
	public static DiscoveryMainFragment getInstance(String intent, int type) {

		DiscoveryMainFragment fragment = new DiscoveryMainFragment();
		Bundle args = new Bundle();
		args.putString("type", intent);
		args.putInt("discoverymainfragment_tye", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View displyView = inflater.inflate(R.layout.discovery_main_fragment,
				container, false);
		initRecieve();
		initView(displyView);
		return displyView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This runs before onStart, so initData sees the argument; the default of -1 matches no
		// tab, and relaceContent then only hides the list without placing a child fragment.
		type = getArguments().getInt("discoverymainfragment_tye", -1);
		super.onActivityCreated(savedInstanceState);
	}

	private void initRecieve() {
		IntentFilter recievefilter = new IntentFilter();
		br = new FinishByReceive();
		recievefilter.addAction("com.brinovo.smargate.finishPre");
		// The receiver is registered on the activity, so onDestroy must unregister it from that
		// same activity.
		getActivity().registerReceiver(br, recievefilter);
	}

	@Override
	public void onDestroy() {
		if (br != null) {
			getActivity().unregisterReceiver(br);
			br = null;
		}
		super.onDestroy();
	}

	
	@Override
	public void onStart() {
		// onStart runs on every return to the foreground, so each time a new adapter is built, the
		// tab is reset to the stored type and another fetch thread starts.
		fromWhere = getArguments().getString("type");
		initData();
		initListener();
		super.onStart();
	}
	
	private void initView(View view) {
		tv_discovery_catalog = (TextView) view.findViewById(R.id.tv_discovery_catalog);
		tv_discovery_home = (TextView) view.findViewById(R.id.tv_discovery_home);
		tv_discovery_service = (TextView) view.findViewById(R.id.tv_discovery_service);
		lv_catalog_left = (ListView) view.findViewById(R.id.lv_catalog_left);
	}

	private void initData() {
		
		discoveryLeftAdapter = new DiscoveryLeftAdapter(getActivity());
		lv_catalog_left.setAdapter(discoveryLeftAdapter);
		
		tv_discovery_catalog.setText("类别");
		
		relaceContent(type);
		new ServiceCateTask().start();
	}
	
	/**
	 * Selected labels turn orange (0xffeca918) and the others dark (0xff202020); for example, tye
	 * 1 places DiscoveryServiceFragment and highlights only the service label.
	 */
	private void relaceContent(int tye) {
		lv_catalog_left.setVisibility(View.GONE);
		Fragment fragment = null;
		type = tye;
		switch (tye) {
		case 0:
			fragment = DiscoveryHomeFragment.getInstance(null);
			tv_discovery_catalog.setTextColor(0xff202020);
			tv_discovery_home.setTextColor(0xffeca918);
			tv_discovery_service.setTextColor(0xff202020);
			break;
		case 1:
			fragment = DiscoveryServiceFragment.getInstance(null);
			tv_discovery_catalog.setTextColor(0xff202020);
			tv_discovery_home.setTextColor(0xff202020);
			tv_discovery_service.setTextColor(0xffeca918);
			break;

		default:
			break;
		}
		if (fragment != null) {
			// Allowing state loss lets this commit run from onActivityResult even after the
			// activity has saved its state.
			getChildFragmentManager().beginTransaction().replace(R.id.fl_discovery_content, fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE:
			if (resultCode == Activity.RESULT_OK) {
				VUser vUser = VCache.getYunCacheUser(getActivity());
				// After a successful login, a cached user with a login name opens the service tab,
				// otherwise the home tab; a cancelled login changes nothing.
				if(vUser != null && !TextUtils.isEmpty(vUser.getLoginName())){
					relaceContent(1);
				}else{
					relaceContent(0);
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Reflection clears the support Fragment's private child manager field after detach; a
			// missing or inaccessible field is only printed.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 菜单View监听事件
	 */
	private void initListener() {
		tv_discovery_catalog.setOnClickListener(this);
		tv_discovery_home.setOnClickListener(this);
		tv_discovery_service.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Fragment fragment = null;
		switch (v.getId()) {
		// The category tab leaves type unchanged, so the next onStart returns to the earlier home
		// or service tab.
		case R.id.tv_discovery_catalog:
			lv_catalog_left.setVisibility(View.VISIBLE);
			if (discoveryLeftAdapter != null) {
				// The adapter mark is reset to -1 before a fresh catalog fragment is shown, so no
				// earlier selection carries over.
				discoveryLeftAdapter.setMark(-1);
			}
			fragment = DiscoveryCatalogFragment.getInstance(catalogItemSelector);
			getChildFragmentManager().beginTransaction().replace(R.id.fl_discovery_content, fragment).commitAllowingStateLoss();
			tv_discovery_catalog.setText("类别");
			tv_discovery_catalog.setTextColor(0xffeca918);
			tv_discovery_home.setTextColor(0xff202020);
			tv_discovery_service.setTextColor(0xff202020);
			break;

		case R.id.tv_discovery_home:
			type = 0;
			lv_catalog_left.setVisibility(View.GONE);
			fragment = DiscoveryHomeFragment.getInstance(null);
			getChildFragmentManager().beginTransaction().replace(R.id.fl_discovery_content, fragment).commitAllowingStateLoss();
			tv_discovery_catalog.setText("类别");
			tv_discovery_catalog.setTextColor(0xff202020);
			tv_discovery_home.setTextColor(0xffeca918);
			tv_discovery_service.setTextColor(0xff202020);
			break;

		case R.id.tv_discovery_service:
			lv_catalog_left.setVisibility(View.GONE);
			type = 1;
			VUser vUser = VCache.getYunCacheUser(getActivity());
			// Without a user name the login screen opens instead, and the labels keep their old
			// colours even though type is already 1.
			if (vUser != null && !TextUtils.isEmpty(vUser.getUserName())) {
				fragment = DiscoveryServiceFragment.getInstance(null);
				getChildFragmentManager().beginTransaction().replace(R.id.fl_discovery_content, fragment).commitAllowingStateLoss();
				tv_discovery_catalog.setText("类别");
				tv_discovery_catalog.setTextColor(0xff202020);
				tv_discovery_home.setTextColor(0xff202020);
				tv_discovery_service.setTextColor(0xffeca918);
			} else {
				Intent intent = new Intent(getActivity(), YunLoginActivity.class);
				intent.putExtra("type", fromWhere);
				startActivityForResult(intent, REQUESTCODE);
			}
			break;

		default:
			break;
		}
	}

	private class FinishByReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			getActivity().finish();
		}
	}
	
	/**
	 * Callback handed to the catalog fragment; each selected position is mirrored into the left
	 * adapter as its mark.
	 */
	private DiscoveryCatalogFragment.ICatalogItemSelector catalogItemSelector = new DiscoveryCatalogFragment.ICatalogItemSelector() {
		
		@Override
		public void itemSelect(int position, String serviceCateName) {
			if(discoveryLeftAdapter != null) {
				discoveryLeftAdapter.setMark(position);
			}
		}
	};
	
	/**
	 * Created during field initialisation, so it delivers messages on the thread that built the
	 * fragment, which lets the fetch thread hand results to the views.
	 */
	private Handler mHandler = new Handler() {
		
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_WHAT_SUCCESS:
				List<ServiceCateBean> serviceCateBeans = (List<ServiceCateBean>) msg.obj;
				if(discoveryLeftAdapter != null){
					discoveryLeftAdapter.setData(serviceCateBeans);
				}
				break;

			case MSG_WHAT_FAIL:
				String info = (String) msg.obj;
				// The activity is checked because a failure message can arrive after the fragment
				// has been detached.
				if(!TextUtils.isEmpty(info) && getActivity() != null){
					SToast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	
	/**
	 * Runs the blocking category request off the main thread. A non-empty list is a success; an ok
	 * response with an empty or null list fails with the server message or a fallback text; a null
	 * or failed response fails with its error text or another fallback.
	 */
	private class ServiceCateTask extends Thread{
		
		@Override
		public void run() {
			
			DiscoveryCatalogTask.DiscoveryCatalogResponse catalogResponse = new DiscoveryCatalogTask().request();
			// Message.obtain takes a message from the shared pool; each branch fills what and obj
			// before sending it.
			Message msg = Message.obtain();
			if(catalogResponse != null && catalogResponse.isOk()){
				List<ServiceCateBean> serviceCateBeans = catalogResponse.getServiceCateBeans();
				if(serviceCateBeans != null && !serviceCateBeans.isEmpty()){
					msg.obj = serviceCateBeans;
					msg.what = MSG_WHAT_SUCCESS;
					mHandler.sendMessage(msg);
				}else{
					msg.what = MSG_WHAT_FAIL;
					String info = catalogResponse.getMsg();
					if (TextUtils.isEmpty(info)) {
						info = "没有服务分类内容";
					}
					msg.obj = info;
					mHandler.sendMessage(msg);
				}
			}else{
				msg.what = MSG_WHAT_FAIL;
				msg.obj = (catalogResponse != null && !TextUtils.isEmpty(catalogResponse.getErrorMsg())) ? catalogResponse.getErrorMsg() : "获取服务分类失败";
				mHandler.sendMessage(msg);
			}
		}
	}
}
