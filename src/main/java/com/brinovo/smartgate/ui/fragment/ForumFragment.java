/*
 * Shows the first-level forum list and opens a tapped forum's topic list in
 * ForumSecondListActivity, passing its uid, name and integral. When that activity returns
 * RESULT_OK, the list is reloaded.
 */
package com.brinovo.smartgate.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.brinovo.smartgate.adapter.ForumFirstListAdater;
import com.brinovo.smartgate.app.ArrayAdapterCompat;
import com.brinovo.smartgate.app.SPullLoadListFragmentCompat;
import com.brinovo.smartgate.entity.ForumFirstListBean;
import com.brinovo.smartgate.ui.activity.ForumSecondListActivity;

/**
 * 论坛界面第一项的Fragment
 * 
 */
public abstract class ForumFragment extends
		SPullLoadListFragmentCompat<ForumFirstListBean> {
	/**
	 * Links the launch in onItemClick to the reload check in onActivityResult, so both must use
	 * this value.
	 */
	private static final int REQUESTCODE_FORUMFRAGMENT = 2;

	@Override
	protected int getLoaderId() {
		return 15;
	}

	@Override
	protected ArrayAdapterCompat<ForumFirstListBean> onCreateListAdapter() {
		return new ForumFirstListAdater(getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// List positions count header rows first, so with one header a tap at position 3 maps to
		// adapter item 2. The upper bound ignores taps past the last item.
		final int index = position - getListView().getHeaderViewsCount();
		if (index < getAdapter().getCount()) {
			ForumFirstListBean forumFirstListBean = getAdapter()
					.getItem(index);
			String forum_uid = forumFirstListBean.getForum_uid();
			String topic = forumFirstListBean.getForum_name();
			int integral = forumFirstListBean.getIntegral();
			// Items whose forum uid is null or empty do nothing when tapped.
			if (!TextUtils.isEmpty(forum_uid)) {
				Intent intent = new Intent(getActivity(),
						ForumSecondListActivity.class);
				intent.putExtra("forumUid", forum_uid);
				intent.putExtra("topic", topic);
				intent.putExtra("integral", integral);
				startActivityForResult(intent, REQUESTCODE_FORUMFRAGMENT);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_FORUMFRAGMENT:
			if (resultCode == Activity.RESULT_OK) {
				// Cancelled or other results leave the current rows in place.
				forceLoad();
			}
			break;

		default:
			break;
		}
	}

}
