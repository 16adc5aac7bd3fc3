/*
 * Drives a two-level expandable list in which each group is a CoursewareBean showing its name and
 * each child is one of its CoursewareFile entries. setSelect stores one chosen (group, child) pair
 * and refreshes, and getChildView then paints that child's name orange and all others dark. Child
 * rows get an icon chosen by show type and a bottom padding, and a divider appears only under the
 * last child of each group. Group and child rows both reuse their inflated views through holders
 * stored in the view tags.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.CoursewareBean;
import com.brinovo.smartgate.entity.CoursewareFile;
import com.brinovo.smartgate.utils.DensityUtils;

import java.util.List;

public class CoursewareListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    
    /**
     * The caller's list object; the adapter never replaces it, so it must be set when the adapter
     * is built.
     */
    private List<CoursewareBean> coursewareBeans = null;
    
    /**
     * Both start at -1, which matches no row, so no child is highlighted until setSelect is
     * called.
     */
    private int curCoursewarePos = -1;
	private int curCoursewarefilePos = -1;
    
    public CoursewareListAdapter(Context context,
            List<CoursewareBean> coursewareBeans){
    	this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        this.coursewareBeans = coursewareBeans;
    }
    
    /**
     * Takes indexes into the group list and into that group's file list; a refresh redraws the
     * rows so the highlight moves.
     */
    public void setSelect(int coursewarePos,int coursewarefilePos){
    	this.curCoursewarePos = coursewarePos;
		this.curCoursewarefilePos = coursewarefilePos;
    	notifyDataSetChanged();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return coursewareBeans.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are their positions.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override
    public int getGroupCount() {
        return coursewareBeans==null?0:coursewareBeans.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
    	final GroupHolder groupHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.courseware_list_item, null);
            groupHolder = new GroupHolder();
            groupHolder.tv_coursewarefile_name = (TextView) convertView.findViewById(R.id.tv_coursewarefile_name);
            convertView.setTag(groupHolder);
        }else{
        	groupHolder = (GroupHolder) convertView.getTag();
        }
        final CoursewareBean coursewareBean = (CoursewareBean) getGroup(groupPosition);
        String coursewareName = coursewareBean.getCoursewareName();
        groupHolder.tv_coursewarefile_name.setText(coursewareName);
        return convertView;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return coursewareBeans.get(groupPosition).getCoursewareFiles().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the list or the group is null; otherwise it counts the group's files.
        return (coursewareBeans != null && coursewareBeans.get(groupPosition) != null) ?
                coursewareBeans.get(groupPosition).getCoursewareFiles().size() : 0;
    }
    
    
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
    	ChildHolder itemHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.courseware_filelist_item, null);
            itemHolder = new ChildHolder();
            itemHolder.rl_coursewarefile_content = (LinearLayout) convertView.findViewById(R.id.rl_coursewarefile_content);
            itemHolder.iv_coursewarefile_type = (ImageView) convertView.findViewById(R.id.iv_coursewarefile_type);
            itemHolder.tv_coursewarefile_name = (TextView) convertView.findViewById(R.id.tv_coursewarefile_name);
            itemHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(itemHolder);
        }else{
        	itemHolder = (ChildHolder) convertView.getTag();
        }
        final CoursewareFile child = (CoursewareFile) getChild(groupPosition,
                childPosition);
        int showType = child.getCoursewareFileShowType();
        // Show types 0 and 2 get the media icon; any other value, including an unknown one, gets
        // the file icon.
        switch(showType){
	        case 0:
	    	case 2:
	    		itemHolder.iv_coursewarefile_type.setImageResource(R.drawable.courseware_mediatype);
	    		break;
	    	default:
	    		itemHolder.iv_coursewarefile_type.setImageResource(R.drawable.courseware_filetype);
        }
        String entranceName = child.getEntranceName();
        itemHolder.tv_coursewarefile_name.setText(entranceName);
        
        // Keeps the row's current left padding, since both setPadding calls below zero the top and
        // right.
        int paddingLeft = itemHolder.rl_coursewarefile_content.getPaddingLeft();
        
        // For a group of 3 files, children 0 and 1 get 16dp of bottom space, and child 2 gets 24dp
        // and the divider.
        if(childPosition<getChildrenCount(groupPosition)-1){
        	itemHolder.rl_coursewarefile_content.setPadding(paddingLeft,0,0,DensityUtils.dip2px(mContext,16));
        }
        
        // Hides the divider first, because a recycled view may come from a last child that showed
        // it.
        itemHolder.divider.setVisibility(View.GONE);
        if(childPosition==getChildrenCount(groupPosition)-1){
        	itemHolder.rl_coursewarefile_content.setPadding(paddingLeft,0,0,DensityUtils.dip2px(mContext,24));
        	itemHolder.divider.setVisibility(View.VISIBLE);
        }
        
        // Both branches set a color, because a recycled row may still carry the orange highlight
        // of the selected file.
        if(curCoursewarePos==groupPosition && curCoursewarefilePos==childPosition){
        	int color = mContext.getResources().getColor(R.color.color_base_orange);
        	itemHolder.tv_coursewarefile_name.setTextColor(color);
        }else{
        	int color = mContext.getResources().getColor(R.color.black_tv_dark);
        	itemHolder.tv_coursewarefile_name.setTextColor(color);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	/**
	 * Holds the courseware name view for a group row.
	 */
	private class GroupHolder{
		public TextView tv_coursewarefile_name;
	}
	
	/**
	 * Holds the content layout whose padding is changed, the type icon, the name and the divider
	 * of a child row.
	 */
	private class ChildHolder{
		public LinearLayout rl_coursewarefile_content;
		public ImageView iv_coursewarefile_type;
		public TextView tv_coursewarefile_name;
		public View divider;
	}

}
