/*
 * Shows questionnaire search results for a required "type" string read from the launching intent.
 * The string is passed to QuestionnaireSearchFragment.newInstance, which fills the new_best
 * container under a custom action bar. onCreate runs in this order: layout, extra check, action
 * bar, fragment, then the in-layout buttons. intView depends on setContentView having run first.
 * The activity is the click listener for the action bar back icon and for the layout's back,
 * search and edit icons.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.ui.fragment.QuestionnaireSearchFragment;
import com.brinovo.smartgate.widget.SToast;

/**
* 问卷搜索结果
*/
@SuppressLint("NewApi")
public class QuestionnaireSearchActivity extends SherlockFragmentActivity implements OnClickListener{
	
	private ImageView iv_commontitle_left, iv_commontitle_back,iv_back,iv_search,iv_edit;
	//标题
	private TextView tv_commontitle_title;
	
	private String type;
	private TextView tv_classname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_best_activity);
		type = getIntent().getStringExtra("type");
		// A missing or empty "type" extra stops creation with a NullPointerException, so every
		// caller must put a non-empty string under that key.
		if(TextUtils.isEmpty(type)){
			throw new NullPointerException();
		}
		
		//添加actionbar的自定义布局
		intActionbarView();
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is created only for an empty container. On recreation the restored
		// fragment, built with the type from its first launch, is kept and no duplicate is added.
		if(fm.findFragmentById(R.id.new_best)==null){
			fm.beginTransaction().replace(R.id.new_best, QuestionnaireSearchFragment.newInstance(type))
			.commit();
		}
		
		//初始化控件等
		intView();
	}
	
	private void intView() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_search=(ImageView) findViewById(R.id.iv_search);
		iv_edit=(ImageView) findViewById(R.id.iv_edit);
		// Both icons are forced visible here, whatever the layout declares.
		iv_edit.setVisibility(View.VISIBLE);
		iv_search.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		
		tv_classname=(TextView) findViewById(R.id.tv_classname);
		tv_classname.setText("课程交流");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action bar back icon is wired to this listener in intActionbarView and leaves
		// through onBackPressed.
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		case R.id.iv_search:
			SToast.makeText(this, "search", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加自定义actionbar
	 */
	private void intActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		//自定义Actionbar的view视图
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup customView = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) customView
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		// Uses the left-side title view next to the back arrow, unlike the completed-survey
		// screen, which fills the centered title view.
		tv_commontitle_title = (TextView) customView.findViewById(R.id.tv_commontitle_leftbacktitle);
		tv_commontitle_title.setText("问卷搜索结果");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		
		iv_commontitle_back = (ImageView) customView
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		iv_commontitle_back.setOnClickListener(QuestionnaireSearchActivity.this);
		// The custom view is installed only after every child has been configured, so the bar
		// appears already in its final state.
		getActionBar().setCustomView(customView);
	}
	
}
