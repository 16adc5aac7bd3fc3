/*
 * Drives an auto-scrolling, endlessly looping image carousel of PhotoMessage entries with a page
 * indicator. It can be built two ways: with view ids, after which creatMyViewFlow looks the
 * ViewFlow and indicator up in the Activity; or with ready views, after which fillMyViewFlow is
 * used. Either way a new ImageAdapter is set, the side buffer is sized, the flow starts in the
 * middle and the timer starts. The adapter fakes an unbounded count and wraps positions onto the
 * list. Taps open a detail screen chosen by isFromDiscovery.
 */
package com.brinovo.smartgate.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.PhotoMessage;
import com.brinovo.smartgate.ui.activity.DiscoveryDetailActivity;
import com.brinovo.smartgate.ui.activity.NewDetailActivity;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyViewFlow {

    private Context context;
    private int viewflowindicId;
    private int viewflowId;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indic;
    /**
     * Chooses which detail screen onClick opens and which extras it sends.
     */
    private boolean isFromDiscovery = false;
    private ImageAdapter imageAdapter;
    private ImageLoader imgLoader;
    private DisplayImageOptions options;
    private int title;
    private TextView TextView_title;
    public MyViewFlow(Context context, int viewflowId,int viewflowindicId) {
        super();
        this.context = context;
        this.viewflowId = viewflowId;
        this.viewflowindicId = viewflowindicId;
    }

    public MyViewFlow(Context context, ViewFlow viewFlows,CircleFlowIndicator indic,boolean isDiscovery) {
        super();
        this.context = context;
        this.viewFlow = viewFlows;
        this.indic = indic;
        this.isFromDiscovery = isDiscovery;
    }

    
	public ViewFlow creatMyViewFlow(List<PhotoMessage> appListInfo) {
		// The context must be an Activity here, because it is cast to one to find the views by id.
		viewFlow = (ViewFlow) ((Activity) context).findViewById(viewflowId);
		// 数据适配
		imageAdapter = new ImageAdapter(context, appListInfo);
		if (viewFlow != null) {
			viewFlow.setAdapter(imageAdapter);
			int i = appListInfo.size();
			if (i > 5) {
				// Side buffer is the list size but at least 5; for example, 3 items give 5 and 8
				// items give 8.
				viewFlow.setmSideBuffer(i);
			} else {
				viewFlow.setmSideBuffer(5);
			}
			// This local indicator is the one attached here; the indic field is used only by
			// fillMyViewFlow.
			CircleFlowIndicator indic = (CircleFlowIndicator) ((Activity) context).findViewById(viewflowindicId);
			viewFlow.setFlowIndicator(indic);
			// Starts far from position 0 so the user can also swipe backwards in the endless list;
			// with 3 items, 5000 % 3 = 2 shows the third item first.
			viewFlow.setSelection(5000);// 设置初始位置
			viewFlow.startAutoFlowTimer(); // 启动自动播放
			return viewFlow;
		} else {

			return null;

		}

			}
    
    /**
     * 填充数据
     * @param appListInfo
     * @return
     */
    public ViewFlow fillMyViewFlow(List<PhotoMessage> appListInfo){
        imageAdapter = new ImageAdapter(context, appListInfo);
        if(viewFlow!=null){
            viewFlow.setAdapter(imageAdapter);
            // A null list counts as 0 items, giving the minimum buffer of 5.
            int i = (appListInfo == null ? 0:appListInfo.size());
            if(i>5){
                viewFlow.setmSideBuffer(i);
            }
            else{
                viewFlow.setmSideBuffer(5);
            }
            viewFlow.setFlowIndicator(indic);
            viewFlow.setSelection(5000);//设置初始位置
            viewFlow.startAutoFlowTimer();//启动自动播放
            return viewFlow;
        }else{
            return null;
        }
    }
    
    /**
     * Loops the list without end by reporting a huge count and mapping each position onto the list
     * with a modulo.
     */
    class ImageAdapter extends BaseAdapter implements View.OnClickListener{
        private List<PhotoMessage> mShow = new ArrayList<PhotoMessage>();
        private LayoutInflater mInflater;
        private Context context;
        private PhotoMessage photoMessage;
        public ImageAdapter(Context context, List<PhotoMessage> appList){
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            mShow = appList;
            // Also fills the enclosing class's loader and display options, which getView reads, so
            // an adapter must be built before any row is drawn.
            imgLoader = ImageLoader.getInstance();
            options = ImageLoaderPartner.getOptions(R.drawable.big_default_bg);
        }
        
        @Override
        public int getCount() {
            // A null list gives 0 rows; any other list, even an empty one, reports
            // Integer.MAX_VALUE rows so the flow never reaches an end.
            return mShow == null ?  0:Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a PhotoMessage; callers needing the data get
            // it from the image's tag.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup patent) {
            
            if(convertView == null){
                // Recycled views are reused as they are; with an empty list the view keeps
                // whatever it showed before.
                convertView = mInflater.inflate(R.layout.viewflow_item, null);
            }
            ImageView mShowImageView = (ImageView) convertView.findViewById(R.id.show_image);
            TextView mShowtextView=(TextView) convertView.findViewById(R.id.tv_title_flow2);
          if(mShow!=null&&mShow.size()>0){
              photoMessage = mShow.get(position % mShow.size());
              mShowtextView.setText(photoMessage.getNewsSubject());
              String PictureUrl = photoMessage.getPhotoUrl();
              imgLoader.displayImage(PictureUrl, mShowImageView, options);
              // Each image carries its own message as a tag, because the photoMessage field only
              // holds the last row drawn and cannot tell onClick which image was tapped.
              mShowImageView.setTag(photoMessage);
              mShowImageView.setOnClickListener(this);
          }
           
            return convertView;
        }

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.show_image:
			    PhotoMessage photoMessage = (PhotoMessage)v.getTag();
			    // An entry with an empty news id opens nothing.
			    if(!TextUtils.isEmpty(photoMessage.getNewsUid())){
			        if(isFromDiscovery){
                         Intent intent2 = new Intent(context, DiscoveryDetailActivity.class);
                         // The discovery screen gets the news id under "serviceno" plus the
                         // service URL; the news screen gets the id alone under "newsuid".
                         intent2.putExtra("serviceno", photoMessage.getNewsUid());
                         intent2.putExtra("server_url", photoMessage.getServiceUrl());
                         context.startActivity(intent2);
			        }else{
                         Intent intent = new Intent(context, NewDetailActivity.class);
                         intent.putExtra("newsuid", photoMessage.getNewsUid());
                         context.startActivity(intent);
			        }
			    }
				
				break;

			default:
				break;
			}

		}
    }
}
