/*
 * Lists a course's comments, optionally preceded by one header row that states how many there are.
 * When showTotalNum is set, getCount, getItem and getItemViewType all shift by one, so position 0
 * is the header and position n is comment n-1. getView inflates one of two layouts by view type
 * and keeps the matching holder in the view tag. Data can be passed to the first constructor or
 * supplied later through setData and addData.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.CourseComment;
import com.brinovo.smartgate.view.RankingView;

import java.util.List;

public class CourseDetailCommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CourseComment> courseComments = null;
	/**
	 * Fixed at construction; decides whether the count header row exists.
	 */
	private boolean showTotalNum;

	public CourseDetailCommentAdapter(Context mContext, List<CourseComment> courseComments, boolean showTotalNum) {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.courseComments = courseComments;
		this.showTotalNum = showTotalNum;
	}

	public void setData(List<CourseComment> courseComments) {
		this.courseComments = courseComments;
		notifyDataSetChanged();
	}

	/**
	 * Adds a page to the end of the current list object, or adopts it when none is loaded.
	 */
	public void addData(List<CourseComment> courseComments) {
		if (this.courseComments != null) {
			this.courseComments.addAll(courseComments);
		} else {
			this.courseComments = courseComments;
		}
		notifyDataSetChanged();
	}

	/**
	 * Leaves the list null, so getCount returns 0 and not even the header shows until data is set.
	 */
	public CourseDetailCommentAdapter(Context mContext, boolean showTotalNum) {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showTotalNum = showTotalNum;
	}

	@Override
	public int getCount() {
		// A null list gives no rows at all, while an empty list with showTotalNum gives one header
		// row reading a count of 0.
		if (courseComments == null) {
			return 0;
		}
		if (showTotalNum) {
			// With 3 comments and the header on, the count is 4 and position 2 maps to comment
			// index 1.
			return courseComments.size() + 1;
		} else {
			return courseComments.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (showTotalNum) {
			if (position == 0) {
				// The header's item is the comment count as an Integer, which getView puts into
				// the summary text.
				return courseComments.size();
			} else {
				return courseComments.get(position - 1);
			}
		} else {
			return courseComments.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (showTotalNum) {
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		} else {
			return 1;
		}

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private class CommentViewHolderHeader {
		private TextView tv_note_sum;
	}

	private class CommentViewHolderContent {
		private RankingView rv_comment_rate;
		private TextView tv_comment_username;
		private TextView tv_comment_time;
		private TextView tv_comment_content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolderHeader holderHeader = null;
		CommentViewHolderContent holderContent = null;
		int type = getItemViewType(position);
		// A new view gets the layout and holder for its type; a recycled view's tag already holds
		// the holder of that same type.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = mInflater.inflate(R.layout.course_comment_detail_sum, null);
				holderHeader = new CommentViewHolderHeader();
				holderHeader.tv_note_sum = (TextView) convertView.findViewById(R.id.tv_note_sum);
				convertView.setTag(holderHeader);
				break;

			case 1:
				convertView = mInflater.inflate(R.layout.courseware_comment_item, null);
				holderContent = new CommentViewHolderContent();
				holderContent.rv_comment_rate = (RankingView) convertView.findViewById(R.id.rv_comment_rate);
				holderContent.tv_comment_username = (TextView) convertView.findViewById(R.id.tv_comment_username);
				holderContent.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
				holderContent.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
				convertView.setTag(holderContent);
				break;
			}
		} else {
			switch (type) {
			case 0:
				holderHeader = (CommentViewHolderHeader) convertView.getTag();
				break;
			case 1:
				holderContent = (CommentViewHolderContent) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case 0:
			holderHeader.tv_note_sum.setText("本课程共有" + getItem(position) + "条评论");
			break;
		case 1:
			CourseComment courseComment = (CourseComment) getItem(position);
			holderContent.rv_comment_rate.setRanking(courseComment.getLesson_level());
			holderContent.tv_comment_username.setText(courseComment.getUser_name());
			holderContent.tv_comment_time.setText(courseComment.getCreate_time());
			holderContent.tv_comment_content.setText(courseComment.getLesson_evaluation_con());
			break;
		}

		return convertView;
	}

}
