/*
 * Shows a CloudInfoFragment under a custom action bar with a back icon and a button that opens a
 * confirmation dialog. When the dialog's positive button is pressed, the activity stores a new
 * empty VUser as the cached cloud user, deletes the stored ServiceInfoBean rows through SchoolDao,
 * returns RESULT_OK and goes back. The activity registers itself with ScreenManager on creation
 * and reports pause and resume to MobclickAgent.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.entity.ServiceInfoBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.ui.fragment.CloudInfoFragment;
import com.brinovo.smartgate.ui.fragment.SDialogFragment;
import com.brinovo.smartgate.utils.ScreenManager;
import com.brinovo.smartgate.utils.VCache;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The activity handles two kinds of clicks: title-bar views arrive through onClick, and the
 * confirmation dialog's buttons arrive through onClickListener.
 */
@SuppressLint("NewApi")
public class CloudPersonActivity extends SherlockFragmentActivity implements
		View.OnClickListener,SDialogFragment.Callback {
	private ImageView iv_commontitle_left;
	private TextView tv_commontitle_title;
	private ImageView iv_commontitle_back;
	private Button btn_user_register;
	/**
	 * Assigned only when a new fragment is added, so it stays null when the system restores an
	 * existing fragment.
	 */
	private CloudInfoFragment cloudInfoFragment;

	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intActionbarView();
		FragmentManager fm = getSupportFragmentManager();
		// Without this check, a restored activity would stack a second fragment on top of the one
		// the FragmentManager already recreated in the content container.
		if (fm.findFragmentById(android.R.id.content) == null) {
			cloudInfoFragment = CloudInfoFragment.newInstance();
			fm.beginTransaction()
					.add(android.R.id.content, cloudInfoFragment).commit();
		}
		ScreenManager.getScreenManager().pushActivity(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics library sees each foreground interval.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Must run after super.onCreate so the action bar exists; the default title and home views are
	 * hidden so that only the inflated bar shows.
	 */
	private void intActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup customView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) customView
				.findViewById(R.id.iv_commontitle_left);
		btn_user_register = (Button) customView
				.findViewById(R.id.btn_user_register);
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_title = (TextView) customView
				.findViewById(R.id.tv_commontitle_leftbacktitle);
		tv_commontitle_title.setText("个人资料");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back = (ImageView) customView
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		// The register button is reused here as the logout control.
		btn_user_register.setVisibility(View.VISIBLE);
		iv_commontitle_back.setOnClickListener(this);
		btn_user_register.setOnClickListener(this);
		btn_user_register.setText("注销");
		getActionBar().setCustomView(customView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			this.onBackPressed();
			break;
		case R.id.btn_user_register:
    		  // The activity is handed to the builder and implements SDialogFragment.Callback, so
    		  // its onClickListener receives the dialog's button clicks.
    		  new SDialogFragment.Builder(this)
	            .setTitle(getString(R.string.lgout_title))
	            .setMessage(getString(R.string.lgout_tips))
	            .setNegativeButton(getString(R.string.cancel))
	            .setPositiveButton(getString(R.string.confirm))
	            .show(getSupportFragmentManager(), null);
			break;
		}
	}

    @Override
    public void onClickListener(Fragment dialog, View v) {
        switch (v.getId()) {
        // Only the positive button is handled; any other view id leaves the cache and database
        // unchanged.
        case R.id.positive:
            VUser cacheYunUser = new VUser();
            VCache.setCacheYunUser(this, cacheYunUser);
            SchoolDao dao = new SchoolDao(this);
            List<ServiceInfoBean> list = dao.findAll();
            // A row is deleted only when dao.find reports its service URL as present.
            for (ServiceInfoBean schoolInfo : list) {
                boolean isExite = dao.find(schoolInfo.getServiceUrl());
                if (isExite) {
                    dao.delete(schoolInfo.getServiceUrl());
                }
            }
            // The result is set before leaving, so the caller receives RESULT_OK when this
            // activity finishes.
            this.setResult(RESULT_OK);
            this.onBackPressed();
            break;
        }
    }

}
