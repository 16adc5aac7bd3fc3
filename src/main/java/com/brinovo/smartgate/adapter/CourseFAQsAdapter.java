/*
 * Flattens a list of course questions and their answers into one scrolling list, with each
 * question row followed by its answer rows. getCount, getItemViewType and getAnswerSequence walk
 * the questions and add up each one's answer count to find where a flat position falls, while
 * getItem walks the answer lists themselves. getView picks one of two row layouts by type, reuses
 * recycled rows through holder objects kept as view tags, and fills them from the item at that
 * position. setData replaces the list and addData appends to it, and both trigger a redraw.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.IBookmark;
import com.brinovo.smartgate.entity.CourseFAQAnswer;
import com.brinovo.smartgate.entity.CourseFAQDetailBean;

import java.util.List;

/**
 * 
 * 名称：CourseFAQsAdapter.java <br>
 * 内容：课程问答的列表适配器实现<br>
 * 
 */

public class CourseFAQsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<CourseFAQDetailBean> courseFAQs;
	/**
	 * Callback for the bookmark button on question rows; it may be null, in which case clicks do
	 * nothing.
	 */
	private IBookmark bookmark;

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param bookmark
	 */
	public CourseFAQsAdapter(Context context, IBookmark bookmark) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.bookmark = bookmark;
	}

	/**
	 * 刷新数据
	 * 
	 * @param courseFAQs
	 */
	public void setData(List<CourseFAQDetailBean> courseFAQs) {
		// Keeps the caller's list reference rather than a copy, so a later addData adds into that
		// same list object.
		this.courseFAQs = courseFAQs;
		notifyDataSetChanged();
	}

	/**
	 * 添加数据的方法
	 * 
	 * @param courseFAQs
	 */
	public void addData(List<CourseFAQDetailBean> courseFAQs) {
		if (this.courseFAQs != null) {
			// Appends into the list held since setData or the first addData, so that list object
			// itself grows.
			this.courseFAQs.addAll(courseFAQs);
		} else {
			this.courseFAQs = courseFAQs;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Rows are one per question plus its answer count; for example, questions with 2 and 0
		// answers give 2 + 2 = 4 rows. A null list gives 0.
		int count = 0;
		if (courseFAQs != null) {
			int temp = courseFAQs.size();
			count += temp;
			for (int index = 0; index < temp; index++) {
				count += courseFAQs.get(index).getAnswer_count();
			}
			return count;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// count is the number of flat rows passed so far. With question A having 2 answers
		// followed by question B, position 0 gives A, 1 and 2 give A's answers, and 3 gives B. A
		// position past the end returns null. The list must be set before this is called.
		int count = 0;
		int temp1 = courseFAQs.size();
		for (int index = 0; index < temp1; index++) {
			count++;// 取出提问时加1
			if (position == (count - 1))// 相等说明取的是问题
				return courseFAQs.get(index);
			CourseFAQDetailBean courseFAQ = courseFAQs.get(index);
			List<CourseFAQAnswer> courseFAQAnswers = courseFAQ
					.getCourseFAQAnswers();
			// A question whose answer list is null takes up only its own row in this walk.
			if (courseFAQAnswers != null) {
				int temp2 = courseFAQAnswers.size();
				int pos = 0;
				while (pos < temp2) {
					count++;
					if (position == (count - 1)) {
						return courseFAQAnswers.get(pos);
					}
					pos++;
				}
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 返回Item的类型：0为问题，1为回答<br>
	 * 当前可以分为2个Item类型<br>
	 */
	@Override
	public int getItemViewType(int position) {
		// Uses the same walk as getItem, but steps over getAnswer_count rows per question instead
		// of the answer list's size. A position past the end reports 0.
		int count = 0;
		int temp1 = courseFAQs.size();
		for (int index = 0; index < temp1; index++) {
			count++;
			if (position == (count - 1))// 正好在这位置的问题
				return 0;
			CourseFAQDetailBean courseFAQ = courseFAQs.get(index);
			int temp2 = courseFAQ.getAnswer_count();
			int pos = 0;
			while (pos < temp2) {
				count++;
				if (position == (count - 1)) {
					return 1;
				}
				pos++;
			}
		}
		return 0;
	}

	/**
	 * 返回该位置回答在所属问题中的序号（从1开始）
	 */
	private int getAnswerSequence(int position) {
		// After the increment, count is the flat index of this question's first answer row. With
		// question A having 2 answers, position 2 gives count 1 and 2 < 1 + 2, so the result is 2
		// - 1 + 1 = 2. A question row itself would give 0.
		int count = 0;
		for (int index = 0; index < courseFAQs.size(); index++) {
			count++;
			int answerCount = courseFAQs.get(index).getAnswer_count();
			if (position < count + answerCount)
				return position - count + 1;
			count += answerCount;
		}
		return 0;
	}

	/**
	 * Item的类型2个
	 * 
	 */

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, 0 and 1, so the list recycles each
		// row only into a view of the same type.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AskViewHolder askViewHolder = null;
		AnswerViewHolder answerViewHolder = null;
		// The type is worked out first so that a recycled convertView, which the list supplies for
		// the same type, can be cast to the matching holder.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = mInflater.inflate(
						R.layout.course_faq_question_item, null);
				askViewHolder = new AskViewHolder();
				askViewHolder.tv_course_filename = (TextView) convertView
						.findViewById(R.id.tv_course_filename);
				askViewHolder.tv_faq_position = (TextView) convertView
						.findViewById(R.id.tv_faq_position);
				askViewHolder.ll_bookmark = (LinearLayout) convertView
						.findViewById(R.id.ll_bookmark);
				askViewHolder.tv_course_question = (TextView) convertView
						.findViewById(R.id.tv_course_question);
				askViewHolder.tv_faq_time = (TextView) convertView
						.findViewById(R.id.tv_faq_time);
				convertView.setTag(askViewHolder);
				break;
			case 1:
				convertView = mInflater.inflate(
						R.layout.course_faq_ansewer_item, null);
				answerViewHolder = new AnswerViewHolder();
				answerViewHolder.tv_faq_sequence = (TextView) convertView
						.findViewById(R.id.tv_faq_sequence);
				answerViewHolder.tv_faq_answertime = (TextView) convertView
						.findViewById(R.id.tv_faq_answertime);
				answerViewHolder.tv_faq_answername = (TextView) convertView
						.findViewById(R.id.tv_faq_answername);
				answerViewHolder.tv_faq_content = (TextView) convertView
						.findViewById(R.id.tv_faq_content);
				convertView.setTag(answerViewHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case 0:
				askViewHolder = (AskViewHolder) convertView.getTag();
				break;
			case 1:
				answerViewHolder = (AnswerViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (type) {
		case 0:
			final CourseFAQDetailBean courseFAQ = (CourseFAQDetailBean) getItem(position);
			final String file_name = courseFAQ.getFile_name();
			askViewHolder.tv_course_filename.setText(file_name);
			final String cur_study_position = courseFAQ.getCur_study_position();
			// The position label is shown only for an h:m:s value whose parts have one or two
			// digits. For example, "1:05:30" is shown and "105:30" is hidden. The text is set
			// either way.
			askViewHolder.tv_faq_position.setVisibility(cur_study_position
					.matches("[\\d]{1,2}:[\\d]{1,2}:[\\d]{1,2}") ? View.VISIBLE
					: View.GONE);
			askViewHolder.tv_faq_position.setText(cur_study_position);

			askViewHolder.tv_course_question.setText(courseFAQ
					.getQuestion_content());
			askViewHolder.tv_faq_time.setText(courseFAQ.getCreate_time());

			// A new listener is attached on each bind and captures this row's file name and
			// position, so a recycled row does not fire with an earlier question's values.
			askViewHolder.ll_bookmark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bookmark != null) {
						bookmark.bookmark(file_name, cur_study_position);
					}
				}
			});
			break;
		case 1:
			CourseFAQAnswer courseFAQAnswer = (CourseFAQAnswer) getItem(position);
			// The label is a prefix plus the 1-based sequence, so a question's second answer gets
			// sequence 2.
			answerViewHolder.tv_faq_sequence.setText("回答" + getAnswerSequence(position) + ":");
			answerViewHolder.tv_faq_answertime.setText(courseFAQAnswer
					.getCreate_time());
			answerViewHolder.tv_faq_answername.setText(courseFAQAnswer
					.getUser_name());
			answerViewHolder.tv_faq_content.setText(courseFAQAnswer
					.getAnswer_content());
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * 回答的辅助类
	 * 
	 * 
	 */

	private class AnswerViewHolder {
		/**
		 * Views are found once at inflation and cached in the tag, so rebinding a recycled row
		 * skips findViewById.
		 */
		public TextView tv_faq_sequence;
		public TextView tv_faq_answertime;
		public TextView tv_faq_answername;
		public TextView tv_faq_content;
	}

	/**
	 * 提问的辅助类
	 * 
	 * 
	 */
	private class AskViewHolder {
		/**
		 * ll_bookmark is the clickable area whose listener is replaced on every bind of a question
		 * row.
		 */
		public TextView tv_course_filename;
		public TextView tv_faq_position;
		public LinearLayout ll_bookmark;
		public TextView tv_course_question;
		public TextView tv_faq_time;
	}

}
