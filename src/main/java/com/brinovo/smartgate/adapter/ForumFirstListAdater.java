/*
 * Shows forum boards as rows with a name, a topic count and an icon loaded through the shared
 * ImageLoader. Rows whose item is null or has an empty name or uid are blanked out. Their pending
 * icon load is cancelled, so a recycled row cannot later receive an image meant for another board.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.app.SArrayAdapter;
import com.brinovo.smartgate.entity.ForumFirstListBean;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ForumFirstListAdater extends SArrayAdapter<ForumFirstListBean> {
	private ImageLoader imgLoader;
	private DisplayImageOptions options;

	public ForumFirstListAdater(Context context) {
		super(context);
		imgLoader = ImageLoader.getInstance();// 获得图片加载实例
		options = ImageLoaderPartner.getOptions(R.drawable.forum_red);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The holder is created only with a new row. Recycled rows take it from the tag, so both
		// branches below must set every subview.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.forum_first_item, null);
			holder.tv_stage1 = (TextView) convertView.findViewById(R.id.tv_stage1);
			holder.tv_subject_count = (TextView) convertView.findViewById(R.id.tv_subject_count);
			holder.iv_ico_subject = (ImageView) convertView.findViewById(R.id.iv_ico_subject);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ForumFirstListBean forumFistListBean = getItem(position);

		// Only empty strings count as missing here; a null item also takes the blank branch.
		if (forumFistListBean != null && !"".equals(forumFistListBean.getForum_name()) && !"".equals(forumFistListBean.getForum_uid())) {
			holder.tv_stage1.setText(forumFistListBean.getForum_name());// 名称
			// The topic count follows a fixed label, e.g. 12 gives 主题:12.
			holder.tv_subject_count.setText("主题:" + forumFistListBean.getTopiCount());// 主题数量
			imgLoader.displayImage(forumFistListBean.getForum_img(), holder.iv_ico_subject, options);// 图标
		} else {
			holder.tv_stage1.setText("");
			holder.tv_subject_count.setText("");
			// Cancelling before clearing stops an earlier load on this recycled ImageView from
			// restoring its image after the reset.
			imgLoader.cancelDisplayTask(holder.iv_ico_subject);
			holder.iv_ico_subject.setImageDrawable(null);
		}

		return convertView;
	}

	private static class ViewHolder {
		// 论坛名字、主题数量
		TextView tv_stage1, tv_subject_count;
		// 论坛图标
		ImageView iv_ico_subject;
	}

}
