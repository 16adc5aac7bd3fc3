/*
 * Feeds a list view on the discovery screens with up to three kinds of row: a photo carousel, a
 * grid of service entries and an add-service button. The page kind passed to the constructor picks
 * which rows getCount, getItem and getItemViewType report, and getView inflates and binds the row
 * for each type. The setData and addData methods replace or extend the photo and service lists and
 * then trigger a redraw. Each grid row hands the whole service list to one shared grid adapter,
 * and a click on a grid item opens the detail screen with that service's fields as extras.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.PhotoMessage;
import com.brinovo.smartgate.entity.ServiceInfoBean;
import com.brinovo.smartgate.ui.activity.DiscoveryDetailActivity;
import com.brinovo.smartgate.ui.activity.addServiceActivity;
import com.brinovo.smartgate.utils.DensityUtils;
import com.brinovo.smartgate.view.CircleFlowIndicator;
import com.brinovo.smartgate.view.MyGridView;
import com.brinovo.smartgate.view.MyViewFlow;
import com.brinovo.smartgate.view.ViewFlow;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryCommonAdapter extends BaseAdapter {
	
	/**
	 * Page kinds matched against currIndex; any other value makes getCount return 0 and
	 * getItemViewType return -1.
	 */
	private final int PAGE_CATALOG =0; 	  // 分类界面
	private final int PAGE_HOME = 1     ;  // 发现首页--
	private final int PAGE_SERVICE = 2   ; // 服务
	
	/**
	 * Page kind from the constructor; every row count, item and view type decision depends on it.
	 */
	@SuppressWarnings("unused")
	private int currIndex =1; 
	
	private FragmentActivity activity ; 
	// 屏幕高度 宽度
	private DisplayMetrics displayMetrics ; 
	
	private LayoutInflater mInflater =null; 
	
	// 首页轮播图片
	private List<PhotoMessage> photoMessages =null; 
	// 底部服务列表
	private List<ServiceInfoBean> serviceInfoBeans =null; 
	/**
	 * Columns for the service grid, fixed once in the constructor and never below 1.
	 */
	private int numColumns = 1  ;

	/**
	 * Set after the first carousel row is bound, so the carousel is filled only once per adapter.
	 */
	private boolean autoFly;
	/**
	 * One grid adapter shared by every grid row, created lazily in getView.
	 */
	private DiscoveryGridViewAdapter discoveryGridViewAdapter ; // 每个gridview的适配器
	
	
	public DiscoveryCommonAdapter(FragmentActivity activity ,int currIndex) {
		this.activity = activity ;
		IntentFilter fileter = new IntentFilter();
		fileter.setPriority(999);
		fileter.addAction("com.smargate.newv.finishPreActivity");
		mInflater =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.currIndex = currIndex;
		
		displayMetrics = new DisplayMetrics();
		displayMetrics = activity.getApplicationContext().getResources().getDisplayMetrics();
		
		// 按屏幕宽度（dp）计算每行列数，每列约165dp
		int widthPixels = DensityUtils.px2dip(activity, displayMetrics.widthPixels);
		// Example: a 411dp wide screen gives 411/165 = 2 with remainder 81, which is above 80, so
		// 3 columns; 360dp gives 2 with remainder 30, so 2. The catalog page drops one more
		// column, and the floor of 1 keeps the grid valid on narrow screens.
		numColumns =widthPixels/165;
		if ( (widthPixels % 165) >80 ) {
			numColumns ++ ;
		}
		if (currIndex ==PAGE_CATALOG) {
			numColumns --;
		}
		
		numColumns = numColumns > 0 ? numColumns:1  ;

	}
	
	
	/*
	 * 添加服务 的布局设置
	 * */
	public void setData(List<ServiceInfoBean> serviceInfoBeans ){
		// Replaces only the service list; any carousel photos stay as they were.
		this.serviceInfoBeans = serviceInfoBeans ; 
		notifyDataSetChanged() ; 
	}
	
	
	
	/*
	 *首页的设置
	 * */
	public void setData(List<PhotoMessage> photoMessages ,List<ServiceInfoBean> serviceInfoBeans ){
		this.photoMessages = photoMessages ; 
		this.serviceInfoBeans = serviceInfoBeans ;
		notifyDataSetChanged() ; 
	}
	
	
	
	// 加载更多的设置   --- 添加服务
	public void addData(List<ServiceInfoBean> serviceInfoBeans ){
		// The first batch is adopted by reference, so later batches are appended into the caller's
		// own list object.
		if (this.serviceInfoBeans ==null) {
			this.serviceInfoBeans = serviceInfoBeans ; 
		}else {
			this.serviceInfoBeans.addAll(serviceInfoBeans) ;
		}
		
		
		notifyDataSetChanged() ; // 刷新
	}
	
	// 追加首页图片和服务
	public void addData(List<PhotoMessage> photoMessages ,List<ServiceInfoBean> serviceInfoBeans ){
		// Photos and services are handled separately, so one list may be adopted while the other
		// is appended to.
		if (this.photoMessages ==null) {
			this.photoMessages = photoMessages ;
		}else {
			this.photoMessages.addAll(photoMessages) ; 
		}
		
		if (this.serviceInfoBeans ==null) {
			this.serviceInfoBeans = serviceInfoBeans ; 
		}else {
			this.serviceInfoBeans.addAll(serviceInfoBeans) ; 
		}
		notifyDataSetChanged() ; 
	}
	
	
	@Override
	public int getCount() {
		// Each row shows a whole list, not one element. The catalog page has one grid row, the
		// home page a carousel row plus a grid row, and the service page a grid row plus the
		// add-service row, which is always present.
		int count =0; 
		
		switch (currIndex) {
		case PAGE_CATALOG:
			if (serviceInfoBeans != null ) {
				count = 1 ;
			}else {
				count =0;
			}
			break;
			
		case PAGE_HOME:
			if (photoMessages != null ) {
				count = 1 ;
			}else {
				count =0;
			}
			if (serviceInfoBeans != null ) {
				count = count+1 ;
			}else {
				count =count+0;
			}
			break;
		case PAGE_SERVICE:
			if (serviceInfoBeans !=null) {
				count=1 +1 ;
			}else {
				count=1  ;
			}
			break;

		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the list bound to the row rather than a single bean; on the service page the
		// add-service row gets its position boxed as an Integer.
		Object bean=null ; 
		switch (currIndex) { // 区分不同的界面
		case PAGE_CATALOG:
			bean = serviceInfoBeans;// 服务列表
			break;
			
		case PAGE_HOME:
			if (position ==0 && photoMessages !=null) {
				// 轮播图片
				bean = photoMessages ;    
			}else {
				bean = serviceInfoBeans ; // 默认其余几个cell 都是
			}
			break;
		case PAGE_SERVICE:
			if (position ==0 && serviceInfoBeans !=null) {
				bean = serviceInfoBeans ; 
			}else {
				bean = position ; 
			}
		}
		return bean;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//  确定条目类型， 返回 0 1 2, 未知界面返回 -1
	@Override
	public int getItemViewType(int position) {
		// 0 is the carousel, 1 the service grid and 2 the add-service button. These stay under
		// getViewTypeCount's 3, so a recycled view comes back with the holder class that getView
		// casts to.
		int viewType = 0 ; 
		switch (currIndex) {
		case PAGE_CATALOG: // 服务列表
			viewType = 1; 
			break;
			
		case PAGE_HOME:
		    // 第一个 ---  显示应用图片
			if (position ==0 && photoMessages !=null) {
				viewType =0; 
			}else {
				viewType=1;
			}
			
			break;
		case PAGE_SERVICE:
			if (position ==0 && serviceInfoBeans !=null) {
				viewType =1; 
			}else {
				viewType=2;
			}
			break;
		default:
			viewType = -1;
			break;
		}
		return viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder=null ; 
		// Views are inflated and tagged with a holder only on first use; a recycled view keeps the
		// holder made for its type, which matches because the list recycles views by type.
		if (convertView ==null) {
			convertView = getContentView(position) ; 
			holder = getObjectHolder(convertView, position) ;
			convertView.setTag(holder);
		}
		
		holder = convertView.getTag();
		
		int itemViewType = getItemViewType(position); // 界面类型
		switch (itemViewType) {
		case 0:
			// 应用界面。 告示牌
			GalleryViewHolder viewHolder = (GalleryViewHolder) holder;
			if (viewHolder != null) {
				List<PhotoMessage> infoBeans = (List<PhotoMessage>) getItem(position);
				// The carousel is as wide as the screen and a quarter of its height; for example,
				// a 1080x1920 pixel screen gives 1080x480.
				viewHolder.viewflow.setLayoutParams(new FrameLayout.LayoutParams(displayMetrics.widthPixels,displayMetrics.heightPixels /4));
				
				// 轮播只初始化一次
				if (autoFly ==false) {
					MyViewFlow myViewFlow = new MyViewFlow(activity, viewHolder.viewflow, viewHolder.flowIndicator, true);
					autoFly = !autoFly ;
					myViewFlow.fillMyViewFlow(infoBeans);
				}
			}
			
		
			break;
		case 1:
			// 底部 几个app 列表
			GridViewHolder gridViewHolder =(GridViewHolder) holder ; 
			
			if (gridViewHolder !=null) {
				List<ServiceInfoBean> infoBeans =(List<ServiceInfoBean>) getItem(position);
				
				// The column count, adapter and data are applied on every bind, so a recycled grid
				// row shows the current service list.
				if (discoveryGridViewAdapter ==null) {
					discoveryGridViewAdapter = new DiscoveryGridViewAdapter(activity, currIndex) ; 
				}
				
				gridViewHolder.mgv_body.setNumColumns(numColumns);
				
				gridViewHolder.mgv_body.setAdapter(discoveryGridViewAdapter);
				
				discoveryGridViewAdapter.setData(infoBeans);
				
				gridViewHolder.mgv_body.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The clicked bean comes from the shared grid adapter; its fields go to
						// the detail screen as string-keyed extras.
						ServiceInfoBean serviceInfoBean = (ServiceInfoBean) parent.getItemAtPosition(position); //获取当前位置被点击的items
						
						// 点击最新应用列表时，调用服务详情页面
						if (serviceInfoBean != null) {
							Intent intent = new Intent(activity,DiscoveryDetailActivity.class);
							intent.putExtra("serviceno", serviceInfoBean.getRegister_code());
							intent.putExtra("server_url", serviceInfoBean.getServiceUrl());
							intent.putExtra("password",serviceInfoBean.getPassword());
							intent.putExtra("accountno", serviceInfoBean.getAccount());
							intent.putExtra("type", serviceInfoBean.getType());
							intent.putExtra("companyName", serviceInfoBean.getCommany_name());
							intent.putExtra("isFromService", serviceInfoBean.getIsFromService());
							activity.startActivity(intent);
						}	
					}
				}); 
			}
			
			break ; 
		case 2:
			
			AddServiceViewHolder addServiceViewHolder =(AddServiceViewHolder) holder ; 
			
			if (addServiceViewHolder !=null) {
				
				addServiceViewHolder.tv_addservice.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,addServiceActivity.class);
						// The cast requires the service list to be an ArrayList; the whole list
						// goes to the add screen under the key add.
						intent.putParcelableArrayListExtra("add",(ArrayList) serviceInfoBeans);
						activity.startActivity(intent);
					}
				});
			}
			
			break;
		} // end switch
		return convertView;
	}


	/**
	 * 获取内容视图
	 * */
	private View getContentView(int position) {
		// Each type has its own layout, inflated without a parent; a type outside 0 to 2 inflates
		// nothing and returns null.
		View contentView =null ; 
		int itemViewType = getItemViewType(position); 
		switch (itemViewType) {
		case 0:
		    // 应用界面。 告示牌
			contentView = mInflater.inflate(R.layout.gallery_layout, null);
			break;
			
			
		case 1:
			
			 // 底部 几个app 列表
			
			contentView = mInflater.inflate(R.layout.discovery_gridview_item, null);
			break;
			
		case 2:
			contentView = mInflater.inflate(R.layout.discovery_addservice_item, null);
	        break;
		}
		
		return contentView;
	}
	
	/**
	 * 获取holder对象
	 */
	private Object getObjectHolder(View contentView, int position) {
		// Looks up the child views once per inflated row, so later bindings reuse them. The holder
		// class matches the layout that getContentView chose for the same position.
		Object holder = null ; 
		int itemViewType = getItemViewType(position);
		
		switch (itemViewType) {
		case 0:        // 应用界面
			GalleryViewHolder viewHolder=new GalleryViewHolder() ;
			viewHolder.viewflow =(ViewFlow) contentView.findViewById(R.id.viewflow);
			viewHolder.flowIndicator =(CircleFlowIndicator) contentView.findViewById(R.id.viewflowindic);
			holder = viewHolder ; 
			break;
		case 1:
			
			GridViewHolder gridViewHolder =new GridViewHolder() ;
			gridViewHolder.mgv_body =(MyGridView ) contentView.findViewById(R.id.mgv_body) ; 
			holder = gridViewHolder ; 
			
			break;
		case 2:
			
			AddServiceViewHolder addServiceViewHolder =new AddServiceViewHolder() ;
			addServiceViewHolder.tv_addservice =(TextView ) contentView.findViewById(R.id.tv_addservice) ; 
			holder = addServiceViewHolder ; 
		}
		return holder;
	}
	
	/**
	 * 图片显示
	 */
	private class GalleryViewHolder {
		/**
		 * The carousel view and its position indicator are handed together to MyViewFlow on the
		 * first bind.
		 */
		private ViewFlow viewflow ; // 轮播图片
		private CircleFlowIndicator flowIndicator; // 轮播位置指示器
	}
	
	/**
	 * Holder for a grid row; the grid gets the shared adapter and click listener in getView.
	 */
	private class GridViewHolder {
		private MyGridView mgv_body ; 
	}
	
	/**
	 * Holder for the add-service row; its text view gets the click that opens the add screen.
	 */
	private class AddServiceViewHolder {
		private TextView tv_addservice ; 
	}
	
	
}
