/*
 * Shows course notes as list rows, reusing each inflated row through a holder kept in the row's
 * tag. Notes arrive through the constructor, through setData, which swaps in the given list, or
 * through addData, which appends to it, and both methods refresh the list. A row shows the file
 * name, note text and creation time, plus a study position when one is present. Tapping the
 * position area passes the file name and position to the IBookmark callback.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.IBookmark;
import com.brinovo.smartgate.entity.CourseNoteBean;

import java.util.List;

public class CourseNoteAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private List<CourseNoteBean> courseNoteBeans = null;
	/**
	 * May be null; the click handler checks for null before calling it.
	 */
	private IBookmark bookmark;//回调接口

	
	public CourseNoteAdapter(Context context,IBookmark bookmark) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		this.bookmark = bookmark;
	}

	public CourseNoteAdapter(Context context, List<CourseNoteBean> courseNoteBeans, IBookmark bookmark) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		this.courseNoteBeans = courseNoteBeans;
		this.bookmark = bookmark;
	}
	
	
	/**
	 * Keeps the caller's list object itself, so later addData calls append into that same list.
	 */
	public void setData(List<CourseNoteBean> courseNoteBeans){
		this.courseNoteBeans = courseNoteBeans;
		notifyDataSetChanged();
	}
	
	/**
	 * With no list yet, the given list becomes the data; otherwise its items are appended to the
	 * list already held.
	 */
	public void addData(List<CourseNoteBean> courseNoteBeans){
		if(this.courseNoteBeans!=null){
			this.courseNoteBeans.addAll(courseNoteBeans);
		}else{
			this.courseNoteBeans = courseNoteBeans;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are asked for before data is set.
		return courseNoteBeans==null?0:courseNoteBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return courseNoteBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so they shift when items are added or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteViewHolder holder;
		 // Inflates and looks up the child views only for a new row; a recycled row already
		 // carries its holder in its tag.
		 if (convertView == null) {
			 convertView = mInflater.inflate(R.layout.courseware_note_item, null);
			 holder = new NoteViewHolder();
			 holder.tv_checkpoints = (TextView) convertView.findViewById(R.id.tv_checkpoints);
			 holder.tv_coursefile_title = (TextView) convertView.findViewById(R.id.tv_coursefile_title);
			 holder.tv_note_content = (TextView) convertView.findViewById(R.id.tv_note_content);
			 holder.ll_checkpoints = (LinearLayout) convertView.findViewById(R.id.ll_checkpoints);
			 holder.tv_note_createtime = (TextView) convertView.findViewById(R.id.tv_note_createtime);
			 convertView.setTag(holder);
		}else{
			holder = (NoteViewHolder) convertView.getTag();
		}
		CourseNoteBean courseNoteBean = (CourseNoteBean)getItem(position);
		final String cur_study_position = courseNoteBean.getCur_study_position();
		final String file_name = courseNoteBean.getFile_name();
		
		// The position text is shown only in h:m:s form with one or two digits per part: "1:05:30"
		// is visible, "65" stays hidden. The click handler is still set for any non-empty value.
		if(!TextUtils.isEmpty(cur_study_position)){
			holder.tv_checkpoints.setVisibility(cur_study_position.matches("[\\d]{1,2}:[\\d]{1,2}:[\\d]{1,2}")?View.VISIBLE:View.GONE);
			holder.tv_checkpoints.setText(cur_study_position);
			holder.ll_checkpoints.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(bookmark!=null){
						// Reads the file name and position captured for this row when it was
						// bound, not the row's current data.
						bookmark.bookmark(file_name,cur_study_position);
					}
				}
			});
		}else{
			// Hides the position text when a note has no study position.
			holder.tv_checkpoints.setVisibility(View.GONE);
		}
		
		holder.tv_coursefile_title.setText(file_name);
		holder.tv_note_content.setText(courseNoteBean.getNote());
		String create_time = courseNoteBean.getCreate_time();
		holder.tv_note_createtime.setText(create_time);
		return convertView;
	}
	
	/**
	 * Keeps the child views found when the row was inflated, so a reused row skips the lookups.
	 */
	private class NoteViewHolder{
		private TextView tv_checkpoints;
		private TextView tv_coursefile_title;
		private TextView tv_note_content;
		public LinearLayout ll_checkpoints;
		private TextView tv_note_createtime;
		
	}
}
