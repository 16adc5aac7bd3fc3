/*
 * Shows a screen that hosts QuestionnaireFinishedFragment in the new_best container, under a
 * custom action bar titled "已完成调查". onCreate sets the layout first, then installs the action bar
 * view, then adds the fragment, and finally wires the buttons in the layout. intView has to run
 * after setContentView because it looks its views up in that layout. The activity is the click
 * listener for the action bar back icon and for the layout's back, search and edit icons, and
 * onClick picks its action by view id.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.ui.fragment.QuestionnaireFinishedFragment;
import com.brinovo.smartgate.widget.SToast;

/**
* 已完成调查
*/
@SuppressLint("NewApi")
public class QuestionnaireFinshedActivity extends SherlockFragmentActivity implements OnClickListener{
	
	private ImageView iv_commontitle_left, iv_commontitle_back,iv_back,iv_search,iv_edit;
	
	private String type;
	private TextView tv_commontitle_center_title;
	private TextView tv_classname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_best_activity);
		
		//添加actionbar的自定义布局
		intActionbarView();
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when the container is empty. After a configuration change the
		// FragmentManager restores the existing fragment, and this check keeps a second one from
		// being stacked over it.
		if(fm.findFragmentById(R.id.new_best)==null){
			fm.beginTransaction().replace(R.id.new_best, QuestionnaireFinishedFragment.newInstance())
			.commit();
		}
		
		//初始化控件等
		intView();
	}
	
	private void intView() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_search=(ImageView) findViewById(R.id.iv_search);
		iv_edit=(ImageView) findViewById(R.id.iv_edit);
		// Both icons are made visible here in code, so their visibility in the layout file does
		// not decide whether they show.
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
		// Dispatches on the clicked view's id: the action bar back icon leaves through
		// onBackPressed, and the search icon shows a short toast.
		switch (v.getId()) {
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
		// Uses the platform action bar, which is why the class suppresses NewApi. Home, up and
		// title are all switched off so that only the inflated common_title_bar view shows.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		//自定义Actionbar的view视图
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		// Inflated with a null parent because the view goes to setCustomView below rather than
		// into a view group.
		ViewGroup customView = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) customView
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_center_title = (TextView) customView.findViewById(R.id.tv_commontitle_center_title);
		tv_commontitle_center_title.setText("已完成调查");
		tv_commontitle_center_title.setVisibility(View.VISIBLE);
		
		iv_commontitle_back = (ImageView) customView
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		// Sends back-icon clicks to onClick, where the id matches the iv_commontitle_back case.
		iv_commontitle_back.setOnClickListener(QuestionnaireFinshedActivity.this);
		getActionBar().setCustomView(customView);
	}
	
}
