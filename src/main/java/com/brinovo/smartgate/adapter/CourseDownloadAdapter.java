/*
 * Binds a list of course entries to rows of the course_common_item layout and splits each row into
 * one of two modes based on cache progress: fully cached rows show study progress and open the
 * learning screen, while partly cached rows show download progress and toggle caching. The data
 * list is handed in through setData or addData, and getView reads it through getItem on every
 * bind. Tapping the circular control on a partly cached row starts a worker thread that runs
 * startOrPause, which fetches player arguments and then reports back to the caller's Handler with
 * message 1 on success or message 2 with a text on failure.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.CourseBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.imagedownload.utils.NetWorkUtil;
import com.brinovo.smartgate.network.httptask.CourseLocalServerHttpTask;
import com.brinovo.smartgate.network.httptask.CoursePlayerArgsTask;
import com.brinovo.smartgate.ui.activity.CourseDetailActivity;
import com.brinovo.smartgate.ui.activity.CourseLearningActivity;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PercentCircleView;
import com.brinovo.smartgate.view.ProgressView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

/**
 * Each bind resets the visibility, text, colour and click listeners on recycled rows, so a row
 * that switches between cached and uncached modes does not keep settings from its previous course.
 */
public class CourseDownloadAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    /**
     * Receives what 1 or what 2 messages posted from the worker thread that startOrPause runs on.
     */
    private Handler mHandler = null;
    /**
     * Holds the caller's list by reference rather than a copy, so later changes the caller makes
     * to it show up after the next notifyDataSetChanged.
     */
    private List<CourseBean> list = null;
    private DisplayImageOptions options;
    private ImageLoader imgLoader;
    
    /**
     * The image options use study_snapshot as the drawable passed to ImageLoaderPartner for the
     * snapshot image.
     */
    public CourseDownloadAdapter(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imgLoader = ImageLoader.getInstance();
        options = ImageLoaderPartner.getOptions(R.drawable.study_snapshot);
    }
    
    /**
     * Replaces the whole data set; passing null makes getCount return 0.
     */
    public void setData(List<CourseBean> list){
        this.list = list;
        notifyDataSetChanged();
    }
    
    /**
     * When no list is held yet, the given list itself is adopted; otherwise its items are appended
     * to the held list, which changes the caller's own list object.
     */
    public void addData(List<CourseBean> list){
        if (this.list == null) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not tied to a course and change when items
        // shift.
        return position;
    }
    
    @Override
    public View getView(int position, View _v, ViewGroup parent) {
        View v = null;
        ViewHolder viewHolder;
        final CourseBean course = (CourseBean)getItem(position);
        // Builds a new holder only when no recycled row is supplied; a recycled row must carry the
        // holder set by setTag.
        if(_v == null){
            v = mInflater.inflate(R.layout.course_common_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_studysnapshot = (ImageView)v.findViewById(R.id.iv_studysnapshot);
            viewHolder.tv_studytitle = (TextView)v.findViewById(R.id.tv_studytitle);
            viewHolder.tv_studycredit = (TextView)v.findViewById(R.id.tv_studycredit);
            viewHolder.tv_studyhours = (TextView)v.findViewById(R.id.tv_studyhours);
            viewHolder.tv_studyendtime = (TextView)v.findViewById(R.id.tv_studyendtime);
            viewHolder.downloadprogress = (ProgressView)v.findViewById(R.id.downloadprogress);
            viewHolder.progressview = (PercentCircleView)v.findViewById(R.id.progressview);
            viewHolder.rl_courseinfo = (RelativeLayout)v.findViewById(R.id.rl_courseinfo);
            viewHolder.tv_downloadstatus = (TextView)v.findViewById(R.id.tv_downloadstatus);
            viewHolder.tv_studystatus = (TextView)v.findViewById(R.id.tv_studystatus);
            viewHolder.iv_study_select = (ImageView)v.findViewById(R.id.iv_study_select);
            viewHolder.iv_optional = (ImageView)v.findViewById(R.id.iv_optional);
            v.setTag(viewHolder);
        }else{
            v = _v;
            viewHolder = (ViewHolder)v.getTag();
        }
        
        imgLoader.displayImage(course.getLessonImageUrl(), viewHolder.iv_studysnapshot, options, null);
        String lesson_name = course.getLesson_name();
        viewHolder.tv_studytitle.setText(lesson_name);
        String studycredit = String.valueOf(course.getLesson_integral());
        viewHolder.tv_studycredit.setText(studycredit + "分");
        // Converts lesson_hour from hours to minutes; "1.5" becomes 90.0 and "0.3333" becomes
        // 19.998, which rounds half-up to 20.0. A null or non-numeric value makes parseDouble
        // throw.
        BigDecimal bg = new BigDecimal(Double.parseDouble(course.getLesson_hour()) * 60);
        double second = bg.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        viewHolder.tv_studyhours.setText(second + "分钟");
        String studyendtime = course.getEndTime();
        // A missing end time can come as a real null or as the literal text "null"; either one
        // shows "无限制" (unlimited).
        if(!(studyendtime == null || "null".equals(studyendtime))){
            viewHolder.tv_studyendtime.setText(studyendtime);
        }else{
            viewHolder.tv_studyendtime.setText("无限制");
        }
        
        String trainTypeCode = course.getTrainTypeCode();
        // The optional marker is shown only for the train type code "0000"; it is hidden for every
        // other code, including null.
        if("0000".equals(trainTypeCode)){
            viewHolder.iv_optional.setVisibility(View.VISIBLE);
        }else{
            viewHolder.iv_optional.setVisibility(View.GONE);
        }
        
        // The selection icon is always hidden in this adapter.
        viewHolder.iv_study_select.setVisibility(View.GONE);
        
        // Both uids are upper-cased before they go into the tags and extras, and a null uid would
        // throw here.
        final String lesson_uid = course.getLesson_uid().toUpperCase();
        final String train_uid = course.getTrain_uid().toUpperCase();
        
        // The info area opens the course detail screen only when the network is available; with no
        // network, the tap does nothing.
        viewHolder.rl_courseinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkAvailable(mContext)) {
                    Intent intent = new Intent(mContext, CourseDetailActivity.class);
                    Bundle courseDetailArgs = new Bundle();
                    courseDetailArgs.putString("lessonUid", lesson_uid);
                    courseDetailArgs.putString("trainUid", train_uid);
                    courseDetailArgs.putString("lessonType", "0001");
                    intent.putExtra("courseDetailArgs", courseDetailArgs);
                    mContext.startActivity(intent);
                }
            }
        });
        
        // The cast truncates, so 99.9 becomes 99 and the row stays in download mode; only an exact
        // 100 or more after truncation below would count, and only exactly 100 does.
        int cache_progress = (int) course.getCache_progress();
    	if (cache_progress == 100) {
    		viewHolder.downloadprogress.setVisibility(View.GONE);
    		viewHolder.tv_downloadstatus.setVisibility(View.GONE);
    		
    		// Progress of zero or below shows "开始学习" (start learning) in gray, exactly 100 shows
    		// "重复学习" (learn again), and anything else shows "继续学习" (continue learning) in orange.
    		float learnProgress = course.getStudyProgress();
    		if (learnProgress <= 0) {
    			viewHolder.progressview.update(2, (int) learnProgress, -1);
    			
                int color = mContext.getResources().getColor(R.color.color_base_gray);
    	        viewHolder.tv_studystatus.setTextColor(color);
    	        
                viewHolder.tv_studystatus.setText("开始学习");
    		} else if (learnProgress == 100) {
    			viewHolder.progressview.update(2, (int) learnProgress, -1);
    			
                int color = mContext.getResources().getColor(R.color.color_base_orange);
                
                viewHolder.tv_studystatus.setTextColor(color);
                viewHolder.progressview.update(2, 0, -1);
    			viewHolder.tv_studystatus.setText("重复学习");
    		} else {
    			viewHolder.progressview.update(2, (int) learnProgress, -1);
    			
                int color = mContext.getResources().getColor(R.color.color_base_orange);
                viewHolder.tv_studystatus.setTextColor(color);
                viewHolder.progressview.update(0, (int) learnProgress, -1);
                viewHolder.tv_studystatus.setText("继续学习");
    		}
    		
    		// The snapshot opens course details only on a fully cached row; the other branch
    		// clears this listener.
    		viewHolder.iv_studysnapshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetWorkUtil.isNetworkAvailable(mContext)) {
                        Intent intent = new Intent(mContext, CourseDetailActivity.class);
                        Bundle courseDetailArgs = new Bundle();
                        courseDetailArgs.putString("lessonUid", lesson_uid);
                        courseDetailArgs.putString("trainUid", train_uid);
                        courseDetailArgs.putString("lessonType", "0001");
                        intent.putExtra("courseDetailArgs", courseDetailArgs);
                        mContext.startActivity(intent);
                    }
                }
            });
    		
    		// Opens the learning screen without any network check, passing the upper-cased uids as
    		// plain extras.
    		viewHolder.progressview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CourseLearningActivity.class);
                    intent.putExtra("lesson_uid", lesson_uid);
                    intent.putExtra("train_uid", train_uid);
                    mContext.startActivity(intent);
                }
            });
    	} else {
    		viewHolder.downloadprogress.setVisibility(View.VISIBLE);
    		// Removes a detail listener that a recycled, fully cached row may still hold.
    		viewHolder.iv_studysnapshot.setOnClickListener(null);
    		viewHolder.tv_downloadstatus.setVisibility(View.VISIBLE);
    		// Tags are the upper-cased lesson uid plus a view suffix, for example
    		// "AB12downloadprogress", so each course's views get their own tag values.
    		viewHolder.downloadprogress.setTag(lesson_uid + "downloadprogress");
    		viewHolder.progressview.setTag(lesson_uid + "progressview");
    		viewHolder.tv_studystatus.setTag(lesson_uid +"tv_studystatus");
    		viewHolder.tv_downloadstatus.setTag(lesson_uid + "tv_downloadstatus");
    		
    		// The download bar receives the truncated cache percentage.
    		viewHolder.downloadprogress.setStatus(1, cache_progress, -1);
    		final int cache_status = course.getCache_status();
    		int color = mContext.getResources().getColor(R.color.color_base_orange);
            viewHolder.tv_studystatus.setTextColor(color);
    		// Status 1 is shown as waiting to cache, with a pause action offered. Any other status
    		// is shown as paused, with a continue action offered.
    		if (cache_status == 1) {
    			viewHolder.tv_downloadstatus.setText("等待缓存");
    			viewHolder.tv_studystatus.setText("暂停缓存");
    			viewHolder.progressview.update(3, 0, R.drawable.download_pause);
    		} else {
    			viewHolder.tv_downloadstatus.setText("暂停缓存");
    			viewHolder.tv_studystatus.setText("继续缓存");
    			viewHolder.progressview.update(4, 0, R.drawable.download_start);
    		}
    		// The status is captured at bind time, so the toggle acts on the status shown when the
    		// row was last bound.
    		viewHolder.progressview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread(new Runnable() {
                        public void run() {
                            startOrPause(lesson_uid, train_uid, cache_status);
                        }
                    }).start();
                }
            });
    		
    		// Opens course details from a new thread, and only when the network is available.
    		viewHolder.downloadprogress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread(new Runnable() {
                        public void run() {
                            if (NetWorkUtil.isNetworkAvailable(mContext)) {
                                Intent intent = new Intent(mContext, CourseDetailActivity.class);
                                Bundle courseDetailArgs = new Bundle();
                                courseDetailArgs.putString("lessonUid", lesson_uid);
                                courseDetailArgs.putString("trainUid", train_uid);
                                courseDetailArgs.putString("lessonType", "0001");
                                intent.putExtra("courseDetailArgs", courseDetailArgs);
                                mContext.startActivity(intent);
                            }
                        }
                    }).start();
                }
            });
    	}
        return v;
    }
    
    /**
     * Runs on a worker thread, because the request returns its response directly instead of
     * through a callback.
     */
    private void startOrPause(String lesson_uid, String train_uid, int cache_status) {
        VUser user = VCache.getCacheUser(mContext);
        CoursePlayerArgsTask task = new CoursePlayerArgsTask();
        // Needs a cached user; the service url and user uid from it go into the request together
        // with the two course uids.
        CoursePlayerArgsTask.CoursePlayerArgsResponse response = task.request(user.getServiceUrl(), user.getUid(), lesson_uid ,train_uid);
        Message msg = Message.obtain();
        // Caching is toggled only when the response is ok and carries non-empty player arguments;
        // every other outcome posts message 2.
        if (response != null && response.isOk()) {
            String smartArgs = response.getSmartArgs();
            if (!TextUtils.isEmpty(smartArgs)) {
                // Status 1 sends action 2 and status 2 sends action 7 to the local server task.
                // Any other status sends no action, but message 1 is still posted.
                switch (cache_status) {
                case 1://等待缓存,执行暂停缓存
                    CourseLocalServerHttpTask.preDownLoad(mContext, 2, smartArgs);
                    break;
                case 2://暂停缓存，执行等待缓存
                    CourseLocalServerHttpTask.preDownLoad(mContext, 7, smartArgs);
                    break;
                }
                mHandler.sendEmptyMessage(1);
            } else {
                // Falls back to "下载失败" (download failed) when the response's error text is empty;
                // otherwise it posts the response's msg value.
                msg.what = 2;
                msg.obj = TextUtils.isEmpty(response.getErrorMsg()) ? "下载失败" : response.getMsg();
                mHandler.sendMessage(msg);
            }
        } else {
            // Covers a null or not-ok response, posting the error text when there is one and
            // "下载失败" otherwise.
            msg.what = 2;
            msg.obj = (response == null || TextUtils.isEmpty(response.getErrorMsg())) ? "下载失败" : response.getErrorMsg();
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Kept in the row's tag so a recycled row can skip the findViewById lookups.
     */
    private static class ViewHolder{
        private ImageView iv_studysnapshot;
        private TextView tv_studytitle;
        private TextView tv_studycredit;
        private TextView tv_studyhours;
        private TextView tv_studyendtime;
        private PercentCircleView progressview;
        public ProgressView downloadprogress;
        public RelativeLayout rl_courseinfo;
        public TextView tv_downloadstatus;
        public TextView tv_studystatus;
        public ImageView iv_study_select;
        public ImageView iv_optional;
    }
}
