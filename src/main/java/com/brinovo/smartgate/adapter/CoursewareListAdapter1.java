/*
 * Feeds a list with one flat sequence in which each courseware title row is followed by one row
 * for each of its files. getCount, getItemViewType and getItem each walk the beans in order,
 * counting one slot per title and one per file, to map a flat position back to a bean or a file.
 * getView picks the row layout by type and fills it from getItem. It spaces each file row by the
 * type of the next position. A click on a file row either opens CourseLearningActivity or shows a
 * toast, depending on the differenceId given to the constructor.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.CoursewareBean;
import com.brinovo.smartgate.entity.CoursewareFile;
import com.brinovo.smartgate.ui.activity.CourseLearningActivity;
import com.brinovo.smartgate.utils.DensityUtils;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;

/** 
 * 课件列表：课件标题与其文件依次平铺显示
 */
public class CoursewareListAdapter1 extends BaseAdapter {

    /**
     * Used for inflating rows, dp-to-pixel conversion, starting the learning activity and showing
     * toasts.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Not read here except as the "lesson_uid" and "train_uid" extras sent when a file row is
     * clicked.
     */
    private String lessonUid,trainUid;

    /**
     * 0 or 1 lets file rows open the learning screen, and any other value only shows a toast; 0
     * also adds side margins to file rows.
     */
    private int differenceId;
    /**
     * Starts at -1 for no row; set to the flat position of the last clicked file row.
     */
    private int selectItemPos = -1;
    /**
     * Positions are recomputed from this list on every call, so edits to it show up after
     * notifyDataSetChanged.
     */
    private List<CoursewareBean> coursewareBeans = null;

    public CoursewareListAdapter1(Context mContext, int differenceId, List<CoursewareBean> coursewareBeans, String lessonUid,String trainUid) {
        this.mContext = mContext;
        this.differenceId = differenceId;
        this.coursewareBeans = coursewareBeans;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lessonUid = lessonUid;
        this.trainUid = trainUid;

    }

/**获取课件及其文件的总数 */
    @Override
    public int getCount() {
        // Each bean takes one slot for its title plus one per file, e.g. beans with 2 and 1 files
        // give 2 + 3 = 5 rows.
        int count = 0;
        if (coursewareBeans != null) {
            int temp = coursewareBeans.size();
            count = count + temp;
            for (int i = 0; i < temp; i++) {
                count = count + coursewareBeans.get(i).getCoursewareFiles().size();
            }
        }
        return count;
    }

    // 0:课件标题  1：课件文件
    @Override
    public int getItemViewType(int position) {
        // Stays 0, the title type, when position is beyond the last slot.
        int viewType = 0;
        int count = 0;
        int groupSize = coursewareBeans.size();
        // count is the number of slots walked so far, so the current slot index is count - 1; with
        // files 2 and 1, position 0 is a title, 1 and 2 are files, 3 is a title, 4 is a file.
        for (int i = 0; i < groupSize; i++) {
            count++;
            if (position == count - 1) {
                viewType = 0;
                break;
            } else {
                List<CoursewareFile> courseFileChilds = coursewareBeans.get(i).getCoursewareFiles();
                int childrenSize = courseFileChilds.size();
                for (int j = 0; j < childrenSize; j++) {
                    count++;
                    if (position == count - 1) {
                        viewType = 1;
                        // This break leaves only the file loop; the outer loop keeps counting, but
                        // no later slot can equal position, so viewType stays 1.
                        break;
                    }
                }
            }
        }
        return viewType;
    }

    /**
     * Two types make the list recycle a convertView only into a row of the same layout, so the
     * getTag casts in getView get the matching holder.
     */
    public int getViewTypeCount() {
        return 2;
    }

//根据不同的位置取不同的 bean类
    @Override
    public Object getItem(int position) {
        // Same walk as getItemViewType; returns a CoursewareBean for a title slot, a
        // CoursewareFile for a file slot, or null past the end.
        Object obj = null;
        int componentNum = 0;
        int groupSize = coursewareBeans.size();
        for (int i = 0; i < groupSize; i++) {
            componentNum++;
            if (position == componentNum - 1) {
                obj = coursewareBeans.get(i);
                break;
            } else {
                List<CoursewareFile> courseFileChilds = coursewareBeans.get(i).getCoursewareFiles();
                // A bean whose file list is null takes only its title slot in this walk.
                if (courseFileChilds != null) {
                    int childrenSize = courseFileChilds.size();
                    for (int j = 0; j < childrenSize; j++) {
                        componentNum++;
                        if (position == componentNum - 1) {
                            obj = courseFileChilds.get(j);
                            break;
                        }
                    }
                }
            }
        }
        return obj;
    }

// 获取相对位置
    @Override
    public long getItemId(int position) {
        // The flat position doubles as the id, so ids shift when beans or files are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The layout and holder chosen below follow this type, which is the same value the list
        // uses to pick recycled views.
        int type = getItemViewType(position);
        CoursewareHolder handlerCourseware = null;
        CoursefileHolder handlerCourseFiles = null;

        if (convertView == null) {
            switch (type) {
                case 0:     //课件标题
                    convertView = mInflater.inflate(R.layout.courseware_list_item, null);
                    handlerCourseware = new CoursewareHolder();
                    handlerCourseware.tv_coursewarefile_name = (TextView) convertView
                            .findViewById(R.id.tv_coursewarefile_name);
                    // The holder is kept in the view's tag so a recycled row skips the
                    // findViewById lookups.
                    convertView.setTag(handlerCourseware);
                    break;
                case 1:    //课件文件
                    convertView = mInflater.inflate(R.layout.courseware_filelist_item, null);
                    handlerCourseFiles = new CoursefileHolder();
                    handlerCourseFiles.rl_coursewarefile_content = (LinearLayout) convertView
                            .findViewById(R.id.rl_coursewarefile_content);
                    handlerCourseFiles.iv_coursewarefile_type = (ImageView) convertView
                            .findViewById(R.id.iv_coursewarefile_type);
                    handlerCourseFiles.tv_coursewarefile_name = (TextView) convertView
                            .findViewById(R.id.tv_coursewarefile_name);
                    handlerCourseFiles.divider = convertView.findViewById(R.id.divider);
                    convertView.setTag(handlerCourseFiles);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    handlerCourseware = (CoursewareHolder) convertView.getTag();
                    break;
                case 1:
                    handlerCourseFiles = (CoursefileHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 0: //课件标题
                // getItem returns a CoursewareBean for every type 0 slot, so this cast matches.
                CoursewareBean bean = (CoursewareBean) getItem(position);
                String coursewareName = bean.getCoursewareName();
                handlerCourseware.tv_coursewarefile_name.setText(coursewareName);
                break;
            case 1: //课件文件

                final CoursewareFile coursewareFile = (CoursewareFile) getItem(position);
                int coursewareShowType = coursewareFile.getCoursewareFileShowType();
                // Show types 0 and 2 get the media icon; every other value gets the file icon.
                if (coursewareShowType == 0 || coursewareShowType == 2) {
                    handlerCourseFiles.iv_coursewarefile_type.setImageResource(R.drawable.courseware_mediatype);
                } else {
                    handlerCourseFiles.iv_coursewarefile_type.setImageResource(R.drawable.courseware_filetype);
                }
                final String entranceUrl = coursewareFile.getUrl();
                handlerCourseFiles.tv_coursewarefile_name.setText(coursewareFile.getEntranceName());

                // Marks the container with its flat position, e.g. "curPosition4".
                handlerCourseFiles.rl_coursewarefile_content.setTag("curPosition" + position);

                if (differenceId == 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) handlerCourseFiles.rl_coursewarefile_content.getLayoutParams();
                    // Margins are in pixels, 20 left and right, written into the container's
                    // existing params only when differenceId is 0.
                    params.setMargins(20,0,20,0);
                }


                // The current left padding is kept; only the bottom padding changes below.
                int paddingLeft = handlerCourseFiles.rl_coursewarefile_content.getPaddingLeft();
                // 下一项仍是文件时，设置底部间距
                if (getItemViewType(position) == 1 && position < (getCount() - 1)
                        && getItemViewType(position + 1) == 1) {
                    // 16dp below a file that is followed by another file of the same bean, e.g.
                    // position 1 when position 2 is also a file.
                    handlerCourseFiles.rl_coursewarefile_content.setPadding(paddingLeft, 0, 0, DensityUtils.dip2px(mContext, 16));
                }

                // Flat position captured by the click listener below.
                int pos = position;

                // Hidden first because a recycled view may still show it from the row it held
                // before.
                handlerCourseFiles.divider.setVisibility(View.GONE);
                // 下一项是新的课件标题时，加大间距并显示分隔线
                if (getItemViewType(position) == 1 && position < (getCount() - 1)
                        && getItemViewType(position + 1) == 0) {
                    // The last file before the next title gets 24dp and the divider; the very last
                    // row of the list passes neither check.
                    handlerCourseFiles.rl_coursewarefile_content.setPadding(paddingLeft, 0, 0, DensityUtils.dip2px(mContext, 24));
                    handlerCourseFiles.divider.setVisibility(View.VISIBLE);
                }

                handlerCourseFiles.rl_coursewarefile_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The url, uids and position are the values captured when this row was
                        // last bound.
                        if (differenceId == 0 ||
                                differenceId == 1) {
                            Intent intent = new Intent(mContext, CourseLearningActivity.class);
                            intent.putExtra("lesson_uid", lessonUid);
                            intent.putExtra("train_uid", trainUid);
                            intent.putExtra("fileName", entranceUrl);
                            mContext.startActivity(intent);
                            // Records the clicked row, then redraws the list.
                            selectItemPos = pos;
                            notifyDataSetChanged();
                        }else {
                            // Any other differenceId only shows a short toast and opens nothing.
                            SToast.makeText(mContext,"选修后才能学习",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                break;

        }
        return convertView;
    }

    /**
     * Views of a title row: only the name text.
     */
    private class CoursewareHolder {
        public TextView tv_coursewarefile_name;
    }

    /**
     * Views of a file row: the clickable container, the type icon, the name and the divider below
     * it.
     */
    private class CoursefileHolder {
        public LinearLayout rl_coursewarefile_content;
        public ImageView iv_coursewarefile_type;
        public TextView tv_coursewarefile_name;
        public View divider;
    }

}
