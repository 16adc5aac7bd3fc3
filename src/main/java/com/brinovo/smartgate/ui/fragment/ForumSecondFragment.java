/*
 * Abstract pull-to-load list fragment for ForumSecondListBean rows, bound through
 * ForumSecondListAdater under loader id 16; concrete subclasses supply the rest.
 */
package com.brinovo.smartgate.ui.fragment;

import com.brinovo.smartgate.adapter.ForumSecondListAdater;
import com.brinovo.smartgate.app.ArrayAdapterCompat;
import com.brinovo.smartgate.app.SPullLoadListFragmentCompat;
import com.brinovo.smartgate.entity.ForumSecondListBean;

/**
 * 论坛界面第二项的Fragment
 * 
 */
public abstract class ForumSecondFragment extends
		SPullLoadListFragmentCompat<ForumSecondListBean> {

	@Override
	protected int getLoaderId() {
		return 16;
	}

	@Override
	protected ArrayAdapterCompat<ForumSecondListBean> onCreateListAdapter() {
		return new ForumSecondListAdater(getActivity());
	}

}
