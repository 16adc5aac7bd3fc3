/*
 * Shows a web page inside a fragment: the URL travels in the fragment arguments, and the page view
 * is built later on the UI message queue. onCreate reads the URL, and onActivityCreated finds the
 * empty container and posts a delayed message. That message inflates the help layout, turns on
 * JavaScript in its WebView, adds it to the container and then posts a second message that loads
 * the URL. The two messages must run in that order, since the WebView field is only set by the
 * first.
 */
package com.brinovo.smartgate.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragment;

@SuppressLint("SetJavaScriptEnabled")
public class SuggestionFragment extends BaseWorkerFragment {
	
	public static final String TAG = SuggestionFragment.class.getSimpleName();
	
	private String url;
	
	private LinearLayout view;
	
	private WebView webView;
	
	private LayoutInflater inflater;
	
	private static final int MSG_BACK_LOAD_DATA = 0;
	
	private static final int MSG_ADDVIEW_DATA = 1;
	
	/**
	 * Puts the URL under "from_url", the key onCreate reads back.
	 */
	public static SuggestionFragment newInstance(String url) {
		SuggestionFragment suggestionFragment = new SuggestionFragment();
		Bundle bundLt = new Bundle();
		bundLt.putString("from_url", url);
		suggestionFragment.setArguments(bundLt);
		return suggestionFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() holds this key only when the fragment was built through newInstance.
		url = getArguments().getString("from_url");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.empy_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The inflater is kept in a field because handleUiMessage needs it after onCreateView has
		// returned.
		inflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
		view = (LinearLayout) getView().findViewById(R.id.empy_layout);
		// Building the web view is put off by 200 ms on the base class's UI message queue.
		sendEmptyUiMessageDelayed(MSG_ADDVIEW_DATA, 200);
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
			case MSG_ADDVIEW_DATA:
				View view_help = inflater.inflate(R.layout.help, null);
				webView = (WebView) view_help.findViewById(R.id.webView);
				webView.getSettings().setJavaScriptEnabled(true);
				view.addView(view_help);
				// Loading is posted as its own message only after webView has been assigned.
				sendEmptyUiMessage(MSG_BACK_LOAD_DATA);
				break;
			case MSG_BACK_LOAD_DATA:
				webView.loadUrl(url);
				break;
			default:
				break;
		}
	}
}
