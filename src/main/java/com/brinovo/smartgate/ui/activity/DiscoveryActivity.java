/*
 * Hosts the discovery main fragment under a custom action bar that switches between a title mode
 * and a search-entry mode. onCreate reads the "noservice" and type extras and builds the action
 * bar. It then registers a receiver that finishes the screen on a broadcast and wires the search
 * listeners. The fragment is added only when the content container holds none yet. Submitting
 * non-empty search text returns the bar to title mode and opens DiscoverySearchResultActivity. The
 * avatar opens the personal center or the login screen depending on the cached user. The receiver
 * is released in onDestroy.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.ui.fragment.DiscoveryMainFragment;
import com.brinovo.smartgate.utils.CommonUtil;
import com.brinovo.smartgate.utils.ScreenManager;
import com.brinovo.smartgate.utils.VCache;
import com.umeng.analytics.MobclickAgent;

/**
 * 发现菜单
 * @file DiscoveryActivity.java
 */

@SuppressLint("NewApi")
public class DiscoveryActivity extends FragmentActivity implements View.OnClickListener{

	private ImageView iv_commontitle_left;
	private FrameLayout layout_commontitle_search;
	private TextView tv_commontitle_title;
	private ImageView iv_commontitle_back;

	private ImageView iv_common_user;
	private ImageView iv_find_search;
	private AutoCompleteTextView tv_search_keys;
	private ImageView iv_search;
	
	/**
	 * Registered in initRecieve and unregistered then nulled in onDestroy; the null check there
	 * keeps it from being unregistered twice.
	 */
	private FinishByReceive br;
	
	private DiscoveryMainFragment discoveryFragment;
	
	private int type;
	
	private static final int	REQUESTLOGINCODE = 0x33;//请求登陆的编号
	
	private String fromWhere;
	
	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fromWhere=getIntent().getStringExtra("noservice");
		// Falls back to 0 when the launcher supplies no type.
		type = getIntent().getIntExtra("discoverymainfragment_tye", 0);
		intActionbarView();
		initRecieve();
		// Must run after intActionbarView, which is where tv_search_keys and iv_search are found;
		// calling it earlier would hit null fields.
		initListener();
		ScreenManager.getScreenManager().pushActivity(this);
		FragmentManager manager = getSupportFragmentManager();
	    Fragment fragment = manager.findFragmentById(android.R.id.content);
	    // After recreation the restored fragment is found by container id and reused, so no
	    // duplicate is added; discoveryFragment then stays null.
	    if (fragment == null) {
	      discoveryFragment = DiscoveryMainFragment.getInstance(fromWhere ,type);
	      manager.beginTransaction().replace(android.R.id.content, discoveryFragment).commit();
    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the Umeng analytics library can time
		// this page's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	private void intActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		// Inflated without a parent and handed to the action bar as its custom view at the end of
		// this method.
		ViewGroup customView=(ViewGroup)LayoutInflater.from(this).inflate(R.layout.common_title_bar, null);
		iv_commontitle_left=(ImageView) customView.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		
		tv_commontitle_title=(TextView) customView.findViewById(R.id.tv_commontitle_leftbacktitle);
		tv_commontitle_title.setText("发现");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		
		iv_commontitle_back=(ImageView) customView.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		iv_commontitle_back.setOnClickListener(this);
		
		iv_common_user=(ImageView) customView.findViewById(R.id.iv_common_user);
		iv_find_search=(ImageView) customView.findViewById(R.id.iv_find_search);
		
		//search
		layout_commontitle_search = (FrameLayout) customView.findViewById(R.id.layout_commontitle_search);
		tv_search_keys = (AutoCompleteTextView) customView.findViewById(R.id.tv_search_keys);
		iv_search = (ImageView) customView.findViewById(R.id.iv_search);
		tv_search_keys.setFocusable(true);
		iv_common_user.setVisibility(View.VISIBLE);
		iv_find_search.setVisibility(View.VISIBLE);
		
		
		iv_common_user.setOnClickListener(this);
		iv_find_search.setOnClickListener(this);
		
		getActionBar().setCustomView(customView);
	}
	private void initListener() {
				tv_search_keys.addTextChangedListener(new TextWatcher() {					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

						// The iv_search icon is visible only while the field is empty, and
						// clicking it clears the field.
						if (TextUtils.isEmpty(s)) {
							iv_search.setVisibility(View.VISIBLE);
						}else{
							iv_search.setVisibility(View.GONE);
						}
					}					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					}					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				
				tv_search_keys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Any editor action is handled here. Empty text returns false so default
						// handling continues, and non-empty text switches back to title mode
						// before opening the results screen.
						String condition=tv_search_keys.getText().toString();
						if (!TextUtils.isEmpty(condition)) {//开始查询搜索结果
							tv_commontitle_title.setVisibility(View.VISIBLE);
							layout_commontitle_search.setVisibility(View.GONE);
							iv_find_search.setVisibility(View.VISIBLE);
							iv_common_user.setVisibility(View.VISIBLE);
							CommonUtil.hideSoftInput(DiscoveryActivity.this);
							// Marks RESULT_OK before leaving, so a caller that started this screen
							// for a result sees success.
							setResult();
							Intent discoverySearch = new Intent(DiscoveryActivity.this,DiscoverySearchResultActivity.class);
							discoverySearch.putExtra("condition", condition);
							startActivity(discoverySearch);
							return true;
						}
						return false;
					}
				});
				
				iv_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			//返回事件的切换
			if (layout_commontitle_search.getVisibility()==View.GONE){
				onBackPressed();
			}else{
				tv_commontitle_title.setVisibility(View.VISIBLE);
				layout_commontitle_search.setVisibility(View.GONE);
				iv_find_search.setVisibility(View.VISIBLE);
				iv_common_user.setVisibility(View.VISIBLE);
				CommonUtil.hideSoftInput(DiscoveryActivity.this);
			}			
			break;
		case R.id.iv_search:
			tv_search_keys.setText("");
			break;
		case R.id.iv_common_user://用户头像
			//获取用户信息
			VUser cloudUser = VCache.getYunCacheUser(this);
			// A cached user with a non-empty user name counts as logged in. Otherwise the login
			// screen is opened with REQUESTLOGINCODE (0x33), which onActivityResult matches.
			if (cloudUser!=null && !TextUtils.isEmpty(cloudUser.getUserName())) {
				//跳转到个人中心页面
				setResult();
				Intent intent = new Intent(DiscoveryActivity.this, CloudPersonActivity.class);
				// Request code 100 has no case in onActivityResult and falls to its default
				// branch.
				startActivityForResult(intent,100);
			}else{
				setResult();
				Intent intent = new Intent(DiscoveryActivity.this, YunLoginActivity.class);
				intent.putExtra("finish", "finsiDicovery");
				startActivityForResult(intent, REQUESTLOGINCODE);
			}
			break;
		case R.id.iv_find_search:
			tv_commontitle_title.setVisibility(View.GONE);
			layout_commontitle_search.setVisibility(View.VISIBLE);
			iv_find_search.setVisibility(View.GONE);
			iv_common_user.setVisibility(View.GONE);
			tv_search_keys.requestFocus();
			InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// Sets the window to resize for the keyboard, then force-shows the keyboard on the
			// focused search field before the toggle call.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			imm.showSoftInput(tv_search_keys, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}
	}
	
	//注册广播用于结束发现界面
	private void initRecieve() {
		IntentFilter filter=new IntentFilter();
		br=new FinishByReceive();
		// Only a broadcast with exactly this action string reaches FinishByReceive.
		filter.addAction("com.brinovo.smargate.finDiscover");
		registerReceiver(br, filter);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(br!=null){
			unregisterReceiver(br);
			br=null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTLOGINCODE:
			if (resultCode==RESULT_OK) {
				VUser yunUser = VCache.getYunCacheUser(this);
				if (yunUser!=null) {
					if (!TextUtils.isEmpty(yunUser.getLoginName())) {//登陆成功
						
					}
				}
			}
			break;

		default:
			break;
		}
	}	
	
	/**
	 * This no-argument overload forwards to Activity.setResult(int); each path that opens another
	 * screen from the bar calls it first.
	 */
	private void setResult() {
			setResult(RESULT_OK);
	}

	//广播的实现类，收到后结束发现界面
	private class FinishByReceive extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes on any broadcast that passes the filter; the intent's content is not read.
			finish();
		}
		
	}

}
