/*
 * Supplies course rows to an Android list view from a list of CourseBean objects that the adapter
 * reads and changes in place. Optional download-cache maps are merged into the beans, setting each
 * one's cache progress, whenever the list or the maps change; every mutator then calls
 * notifyDataSetChanged. updateProgress adds played time to a lesson's study percentage, or drops
 * the row once it reaches 100 or the lesson has no length. getView recycles rows through a
 * ViewHolder and binds text, status labels and click listeners that open the detail or learning
 * screen.
 */
package com.brinovo.smartgate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.CourseBean;
import com.brinovo.smartgate.ui.activity.CourseDetailActivity;
import com.brinovo.smartgate.ui.activity.CourseLearningActivity;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.view.PercentCircleView;
import com.brinovo.smartgate.view.ProgressView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CourseListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<CourseBean> list;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	
	/**
	 * Each map holds a String under "lessonUID" and a Float under "downlaodProgress"; null means
	 * no cache information is applied.
	 */
	private List<Map<String,Object>> cacheMaps;


    public CourseListAdapter(Context mContext) {
		this.mContext = mContext;
		this.mInflater = (LayoutInflater) mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.study_snapshot);
	}
	/**
	 * Keeps the caller's list by reference, so later addData and updateProgress calls change that
	 * same list.
	 */
	public void setData(List<CourseBean> list){
		this.list = list;
		if(this.list!=null && this.cacheMaps!=null){
			updateCacheLabel();		
		}
		notifyDataSetChanged();
	}
	public void clearData() {
		this.list = null;
		notifyDataSetChanged();
	}
	/**
	 * Appends into the current list, which may be the caller's list from setData, or adopts the
	 * new one; cache labels are then recomputed over every item, not just the new ones.
	 */
	public void addData(List<CourseBean> list){
		if(this.list!=null){
			this.list.addAll(list);
			if(this.cacheMaps!=null){
				updateCacheLabel();
			}
		}else{
			this.list = list;
			if(this.cacheMaps!=null){
				updateCacheLabel();
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * With no list yet, the maps are only stored and applied on the next setData or addData.
	 */
	public void setCacheMaps(List<Map<String,Object>> listmaps){
		this.cacheMaps = listmaps;
		if(this.list!=null){
			updateCacheLabel();		
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Each bean is reset to 0 first, so a lesson no longer in the maps loses its cached mark;
	 * matching ignores case, and if several maps match, the last one wins.
	 */
	private void updateCacheLabel(){
		for (CourseBean courseBean : list) {
			courseBean.setCache_progress(0);
			if(cacheMaps!=null){
				for (Map<String, Object> map : cacheMaps) {
					if(courseBean.getLesson_uid().equalsIgnoreCase((String)map.get("lessonUID"))){
						courseBean.setCache_progress((Float)map.get("downlaodProgress"));
					}
				}
			}
		}
    }
	
	/**
	 * 更新学习时间
	 * 
	 * @param lessongUid
	 *            lesson uid
	 * @param progress
	 *            毫秒
	 */
	public void updateProgress(String lessongUid, long progress) {
		// 更新当前课
		if (this.list != null) {
			int temp = this.list.size();
			for (int index = 0; index < temp; index++) {
				CourseBean courseBean = this.list.get(index);
				if(lessongUid.equals(courseBean.getLesson_uid())){
					// lesson_hour is a decimal string in hours; a length of zero or less removes
					// the row instead of computing a share.
					if (Double.parseDouble(courseBean.getLesson_hour()) > 0) {
						// 将播放时间转为几节课程中的百分比
						float during = progress / (1000 * 60 * 60F);
						NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
						nf.setMaximumFractionDigits(2);
						double during_temp = Double.parseDouble(nf.format(during));
						double progress_temp = during_temp / Double.parseDouble(courseBean.getLesson_hour());
						String format2 = nf.format(progress_temp);
						double parseDouble2 = Double.parseDouble(format2);
						int newProgress = (int) (parseDouble2*100) +courseBean.getStudyProgress();
						if (newProgress < 100) {
							courseBean.setStudyProgress(newProgress);
							
							int attend_times = courseBean.getAttend_times();
							attend_times+=1;
							courseBean.setAttend_times(attend_times);
						}else{
							// Removal during the loop is followed at once by break, so the index
							// is never used again.
							list.remove(index);
						}
					} else {
						list.remove(index);
					}
					notifyDataSetChanged();
					// Only the first row with a matching uid is updated.
					break;
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		// A null list shows zero rows, so getItem is only reached while the list is non-null.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when rows before it are removed.
		return position;
	}
	
    @SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	final CourseBean course = (CourseBean) getItem(position);
    	final ViewHolder holder;
    	if(convertView==null){
    		convertView = mInflater.inflate(R.layout.course_common_item, null);
    		holder = new ViewHolder();
    		holder.iv_studysnapshot = (ImageView) convertView.findViewById(R.id.iv_studysnapshot);
    		holder.iv_studycached = (ImageView) convertView.findViewById(R.id.iv_studycached);
    		holder.tv_studytitle = (TextView) convertView.findViewById(R.id.tv_studytitle);
    		holder.tv_studycredit = (TextView) convertView.findViewById(R.id.tv_studycredit);
    		holder.tv_studyhours = (TextView) convertView.findViewById(R.id.tv_studyhours);
    		holder.tv_studyendtime = (TextView) convertView.findViewById(R.id.tv_studyendtime);
    		holder.tv_studystatus = (TextView) convertView.findViewById(R.id.tv_studystatus);
    		holder.tv_downloadstatus = (TextView)convertView.findViewById(R.id.tv_downloadstatus);
    		holder.downloadprogress = (ProgressView)convertView.findViewById(R.id.downloadprogress);
    		holder.progressview = (PercentCircleView)convertView.findViewById(R.id.progressview);
    		holder.rl_courseinfo = (RelativeLayout)convertView.findViewById(R.id.rl_courseinfo);
    		holder.iv_study_select = (ImageView) convertView.findViewById(R.id.iv_study_select);
    		holder.iv_optional = (ImageView) convertView.findViewById(R.id.iv_optional);
    		holder.fl_studyprogress = (LinearLayout) convertView.findViewById(R.id.fl_studyprogress);
    		
    		// The holder rides on the view's tag so recycled rows skip the findViewById lookups.
    		convertView.setTag(holder);
    	}else{
    		holder=(ViewHolder) convertView.getTag();
    	}
    	imgLoader.displayImage(course.getLessonImageUrl(), holder.iv_studysnapshot, options);
    	final String lesson_name = course.getLesson_name();
    	
    	holder.tv_studytitle.setText(lesson_name);
		holder.tv_studycredit.setText(course.getLesson_integral()+"分");
		
		// Converts hours to minutes rounded half-up to two places, e.g. "1.5" gives 90.0.
		double second = new BigDecimal(Double.parseDouble(course.getLesson_hour())*60).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		holder.tv_studyhours.setText(second+"分钟");
		String studyendtime = course.getEndTime();
		// The literal string "null" is treated like a missing end time.
		if(studyendtime!=null && !"null".equals(studyendtime)){
			holder.tv_studyendtime.setText(studyendtime);
		}else{
			holder.tv_studyendtime.setText("无限制");
		}
		final String trainTypeCode = course.getTrainTypeCode();
		if("0000".equals(trainTypeCode)){
			holder.iv_optional.setVisibility(View.VISIBLE);
		}else{
			holder.iv_optional.setVisibility(View.GONE);
		}
		final String lesson_uid = course.getLesson_uid();
		final String train_uid = course.getTrain_uid();
		// Listeners are set on every bind so a recycled row captures the current lesson's uid
		// values, not the previous one's.
		holder.rl_courseinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,CourseDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("lessonUid", lesson_uid);
				bundle.putString("trainUid", train_uid);
				bundle.putString("lessonType", "0001");
				intent.putExtra("courseDetailArgs", bundle);
				mContext.startActivity(intent);
			}
		});
		// Visibilities are reset on every bind because a recycled view keeps whatever state its
		// last lesson left.
		holder.iv_study_select.setVisibility(View.GONE);
		holder.downloadprogress.setVisibility(View.GONE);
		holder.tv_downloadstatus.setVisibility(View.GONE);
		holder.fl_studyprogress.setVisibility(View.VISIBLE);
		// The cached icon appears only once cache progress reaches 100.
		if(course.getCache_progress()<100){
			holder.iv_studycached.setVisibility(View.GONE);
		}else{
			holder.iv_studycached.setVisibility(View.VISIBLE);
		}
		
		int studyProgress = course.getStudyProgress();
		holder.progressview.setTag(lesson_uid+"progressview");
		// No attendances yet gives the start label in the tint colour; otherwise the orange label
		// reads repeat at exactly 100 and continue below it.
		if(course.getAttend_times() == 0){
			holder.tv_studystatus.setText("开始学习");
			int color = mContext.getResources().getColor(R.color.black_tv_tint);
			holder.tv_studystatus.setTextColor(color);
			holder.progressview.update(studyProgress);
		}else{
			int color = mContext.getResources().getColor(R.color.color_base_orange);
			holder.tv_studystatus.setTextColor(color);
			holder.progressview.update(studyProgress);
			if(studyProgress==100){
				holder.tv_studystatus.setText("重复学习");
			}else{
				holder.tv_studystatus.setText("继续学习");
			}
		}
		holder.progressview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The learning screen gets flat extras with the lesson's own train type code,
				// while both detail-screen listeners send a bundle with a fixed "0001" type.
				Intent intent = new Intent(mContext,CourseLearningActivity.class);
				intent.putExtra("lesson_uid", lesson_uid);
				intent.putExtra("train_uid", train_uid);
				intent.putExtra("lessonType", trainTypeCode);
				mContext.startActivity(intent);
			}
		});
		holder.iv_studysnapshot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,CourseDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("lessonUid", lesson_uid);
				bundle.putString("trainUid", train_uid);
				bundle.putString("lessonType", "0001");
				intent.putExtra("courseDetailArgs", bundle);
				mContext.startActivity(intent);
			}
		});
    	return convertView;
	}
    
	
    /**
     * Holds one row's child views after the first inflate.
     */
    private static class ViewHolder {
    	private ImageView iv_studysnapshot;
    	private ImageView iv_studycached;
    	private TextView tv_studytitle;
		private TextView tv_studycredit;
		private TextView tv_studyhours;
		private TextView tv_studyendtime;
		private TextView tv_studystatus;
		private ProgressView downloadprogress;
		public TextView tv_downloadstatus;
		private PercentCircleView progressview;
		public RelativeLayout rl_courseinfo;
	    public ImageView iv_study_select;
	    public ImageView iv_optional;
	    public LinearLayout fl_studyprogress;
    }
}
