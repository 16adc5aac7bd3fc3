/*
 * Shows a loading dialog with a progress bar and a tip text, using the app's dialog theme. The
 * layout and the window size are set in the constructor rather than in onCreate, so setMessageText
 * works before show(); show() then makes the progress bar visible.
 */
package com.brinovo.smartgate.widget;

import android.app.Activity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.common.base.BaseDialog;

public class CustomProgressDialog extends BaseDialog{

	private Activity activity;
	
	private String messageText;
	
	private CustomProgressBar progressBar;
	private TextView tvLoadingTips;
	
	public CustomProgressDialog(Activity activity,String messageText,boolean isCancelable) {
		super(activity, R.style.SMTheme_Widget_Dialog);
		setCancelable(isCancelable);
		this.activity = activity;
		this.messageText = messageText;
		initView();
	}
	
	private void initView(){
		setContentView(R.layout.custom_progressdialog);
		
		WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        
        
        progressBar = (CustomProgressBar)findViewById(R.id.progress_loading_bar);
        tvLoadingTips = (TextView)findViewById(R.id.tv_loading_tips);

		// Appending an empty string turns a null message into the text "null" instead of passing
		// null to setText.
		tvLoadingTips.setText(messageText + "");
		
        // Integer division runs first: a 1080-pixel width gives 1080/10 = 108, times 8.5 = 918
        // (85% of the screen); a 1920 height gives 192, a tenth of the screen.
        lp.width = (int)(display.getWidth()/10*8.5); //设置宽度
        lp.height = (display.getHeight()/10*1); //设置高度
        
        lp.alpha = 0.6f; //设置透明度
        getWindow().setAttributes(lp);
		
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
		tvLoadingTips.setText(messageText + "");
	}
	
	@Override
	public void show() {
		super.show();
		progressBar.setVisibility(View.VISIBLE);
	}
}
