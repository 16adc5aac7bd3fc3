/*
 * Shows a paged list of service entries for the category picked in a left-hand list that belongs
 * to the host activity. Each load starts a worker thread that requests the current pageIndex for
 * cateid and posts the outcome to mHandler. The handler then fills or extends the adapter and
 * updates the pull list's refresh, load-more and no-content states. Picking a category, pulling
 * down or pulling up sets pageIndex (and cateid) before starting a new thread, and totalPageNum,
 * written by the thread, decides whether more pages remain.
 */
package com.brinovo.smartgate.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.DiscoveryCommonAdapter;
import com.brinovo.smartgate.entity.ServiceCateBean;
import com.brinovo.smartgate.entity.ServiceInfoBean;
import com.brinovo.smartgate.network.httptask.DiscoveryServiceInfoTask;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class DiscoveryCatalogFragment extends Fragment {

    private ListView lv_catalog_left;
    private final int PAGE_CATALOG = 0;
    private ListView mListView;
    private PullBothListView pbv_discovery_content;
    private DiscoveryCommonAdapter discoveryCommonAdapter = null;
    private static DiscoveryCatalogFragment fragment = null;
    private static ICatalogItemSelector catalogItemSelector = null;
    private View pre_load;

    /**
     * Stays -1 until a category is clicked, so the first load from initData sends -1 as the
     * category.
     */
    private int cateid = -1;

    /**
     * Set by the worker thread from each ok response. While it is -1, pageIndex is never below it,
     * so the list reports no more content.
     */
    private int totalPageNum = -1;
    /**
     * 1-based page number read by the worker thread when it builds the request. A value of 1 makes
     * the handler replace the list, and higher values make it append.
     */
    private int pageIndex = 1;

    public DiscoveryCatalogFragment() {
    }

    private DiscoveryCatalogFragment(ICatalogItemSelector selector) {
    }

    /**
     * Keeps the selector in the static field that the category click listener calls. Each call
     * creates a new fragment.
     */
    public synchronized static DiscoveryCatalogFragment getInstance(ICatalogItemSelector selector) {
        fragment = new DiscoveryCatalogFragment(selector);
        catalogItemSelector = selector;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discovery_common_fragment, container, false);
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        pre_load = view.findViewById(R.id.pre_load);
        // Looked up in the activity rather than in this fragment's view, so the activity layout
        // must already hold lv_catalog_left when onCreateView runs, or initListener has nothing to
        // attach to.
        lv_catalog_left = (ListView)getActivity().findViewById(R.id.lv_catalog_left);
        pbv_discovery_content = (PullBothListView)view.findViewById(R.id.pbv_discovery_content);
        mListView = pbv_discovery_content.getListView();
        mListView.setDivider(null);
    }

    private void initData() {
        // The loading view stays until the handler gets the first result, whether it succeeded or
        // failed.
        pre_load.setVisibility(View.VISIBLE);

        discoveryCommonAdapter = new DiscoveryCommonAdapter(getActivity(), 0);
        mListView.setAdapter(discoveryCommonAdapter);
        
        pbv_discovery_content.setFooterLineShow(false);
        
        // First load: page 1 with cateid still -1.
        new ServiceInfoTask().start();
    }

    private void initListener() {
        lv_catalog_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                ServiceCateBean bean = (ServiceCateBean)parent.getItemAtPosition(position);
                cateid = bean.getSeqId();
                // Resetting to page 1 makes the handler replace the old category's entries instead
                // of appending to them.
                pageIndex = 1;
                new ServiceInfoTask().start();
                
                // Ends any load-more still shown for the previous category.
                pbv_discovery_content.loadMoreComplete();
                if (catalogItemSelector != null) {
                    catalogItemSelector.itemSelect(position, bean.getTypeName());
                }
            }
        });
        
        pbv_discovery_content.setOnPullDownListener(new PullBothListView.OnSlideListener() {
            
            @Override
            public void onRefresh() {
                pageIndex = 1;
                new ServiceInfoTask().start();
            }
            
            @Override
            public void onGetMore() {
                // Raised before the request. If that page fails, the handler's -1 case lowers it
                // again, so the next pull-up asks for the same page.
                pageIndex++;
                new ServiceInfoTask().start();
            }
        });
    }

    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success: msg.obj is the response map, whose "serviceInfoBeans" entry holds this
                // page's entries.
                case 0:
                    
                    pre_load.setVisibility(View.GONE);
                    Map<String, Object> map = (Map<String, Object>)msg.obj;
                    
                    List<ServiceInfoBean> serviceInfoBeans = (List<ServiceInfoBean>)map.get("serviceInfoBeans");
                    if (pageIndex > 1) {
                        discoveryCommonAdapter.addData(serviceInfoBeans);
                        pbv_discovery_content.loadMoreComplete();
                    } else {
                        discoveryCommonAdapter.setData(serviceInfoBeans);
                        pbv_discovery_content.refreshComplete();
                    }
                    
                    // For example, page 2 of 3 leaves loading more possible, while page 3 of 3
                    // marks no content so no further page is offered.
                    pbv_discovery_content.setHasNoContent(pageIndex < totalPageNum ? false : true);
                    break;
                case -1:
                    pre_load.setVisibility(View.GONE);
                    final String msgInfo = (String)msg.obj;
                    // arg1 is 1 when the server answered with an empty map, so the list is
                    // cleared. arg1 is 0 when the request failed, so the shown list is kept.
                    if (msg.arg1 == 1 && discoveryCommonAdapter != null) {
                        //已经加载成功 但是暂时没有内容
                        discoveryCommonAdapter.setData(null);
                    }
                    if (pageIndex > 1) {
                        pbv_discovery_content.loadMoreComplete();
                        // Undoes the increment from onGetMore because that page was not loaded.
                        // For example, a failure on page 3 returns pageIndex to 2.
                        pageIndex--;
                    } else {
                        pbv_discovery_content.refreshComplete();
                    }
                    pbv_discovery_content.setHasNoContent(pageIndex < totalPageNum ? false
                            : true);
                    
                    // The activity check skips the toast once the fragment is detached.
                    if (!TextUtils.isEmpty(msgInfo) && getActivity() != null) {
                        SToast.makeText(DiscoveryCatalogFragment.this.getActivity(), msgInfo, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callback handed in through getInstance. It receives the clicked position and the category's
     * type name.
     */
    public interface ICatalogItemSelector {
        void itemSelect(int position, String typeName);
    }

    /**
     * Runs the request off the UI path. All view changes are posted to mHandler, which handles
     * them on the looper of the thread that created the fragment.
     */
    private class ServiceInfoTask extends Thread {
            public void run() {
                
                DiscoveryServiceInfoTask task = new DiscoveryServiceInfoTask();
            // Asks for page pageIndex of cateid with 50 entries per page; the remaining arguments
            // are fixed.
            DiscoveryServiceInfoTask.DiscoveryServiceInfoResponse discoveryServiceInfoResponse = task.request(pageIndex,
                            50, cateid, null, "N", null);
            
            Message msg = Message.obtain();
            if (discoveryServiceInfoResponse != null && discoveryServiceInfoResponse.isOk()) {
                // Written only on an ok response, so a failed request leaves the previous total in
                // place.
                totalPageNum = discoveryServiceInfoResponse.getTotalPageNum();
                Map<String, Object> map = discoveryServiceInfoResponse.getMap();
                if (map != null && !map.isEmpty()) {
                    msg.obj = map;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = -1;
                    msg.arg1 = 1; // 有应答 但是内容为空
                    String msgInfo = discoveryServiceInfoResponse.getMsg();
                    if (TextUtils.isEmpty(msgInfo)) {
                        msgInfo = "没有服务信息";
                    }
                    msg.obj = msgInfo;
                    mHandler.sendMessage(msg);
                }
            } else {
                    msg.what = -1;
                    msg.arg1 = 0;
                    // Uses the response's error message when one is present, and a fixed failure
                    // text otherwise.
                    msg.obj = discoveryServiceInfoResponse != null
                            && !TextUtils
                            .isEmpty(discoveryServiceInfoResponse.getErrorMsg())? discoveryServiceInfoResponse
                            .getErrorMsg() : "获取服务信息失败";
                    mHandler.sendMessage(msg);
                }
            };
    }

}
