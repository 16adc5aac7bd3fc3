/*
 * Shows the members of one chat room in two groups, online and offline, each sorted by name, with
 * a live online count and a name filter in the action bar. On creation it reads the room's
 * affiliates and counts each one with a role as online. It builds onlineList and offlineList,
 * joins them into sumList, then fetches nicknames over HTTP and only then attaches the list
 * adapter. If the XMPP session is not logged in, a background thread logs in again and reports
 * back to mHandler, which rebuilds the lists. Presence broadcasts with action "status_change"
 * reach the same handler, which moves the member between lists and re-sorts.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.SAsyncTask;
import com.brinovo.smartgate.adapter.ChatUsersAdapter;
import com.brinovo.smartgate.entity.ChatGroupBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.GetMucRoomMemberHttpTask;
import com.brinovo.smartgate.utils.ChatMultiRoomUtil;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.utils.XmppUtil;
import com.brinovo.smartgate.widget.LoadingDialog;
import com.brinovo.smartgate.widget.SToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smackx.muc.Affiliate;

/**
 * 聊天室成员列表
 */
public class ChatUsersActivity extends SherlockFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
    
    private ImageView iv_commontitle_left;
    private TextView tv_commontitle_title;
    private ImageView iv_commontitle_back;
    private FrameLayout layout_commontitle_search;
    private ImageView iv_commontitle_right;
    private TextView tv_onlinesum;
    
    private ListView lv_user;
    private ChatUsersAdapter adapter;
    /**
     * Members whose affiliate has a role; kept sorted by user_name and always placed ahead of
     * offlineList in sumList.
     */
    private List<Map<String, String>> onlineList;
    private List<Map<String, String>> offlineList;
    /**
     * Online entries followed by offline entries; the adapter and the search filter both read this
     * list, so it must be rebuilt whenever either half changes.
     */
    private List<Map<String, String>> sumList;
    private String room_jid;
    /**
     * Number shown as "(n人)" in the title bar; set from onlineList.size() and then adjusted by
     * single presence events.
     */
    private int user_sum;
    private UpComparator upComparator;
    private Collection<Affiliate> members;
    private String photo_dir;
    private AutoCompleteTextView tv_search_keys;
    private ImageView iv_search;
    private ImageView iv_clear;
    private MessageReceiver receiver;
    /**
     * Taken only inside the presence branch of mHandler, around the moves between the two lists
     * and the rebuild of sumList.
     */
    private Lock userLock;
    private int roomid;
    private VUser user;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_user_activity);
        // Falls back to 0 when the intent carries no "roomid"; the value is passed unchanged to
        // the nickname request.
        roomid = getIntent().getIntExtra("roomid", 0);
        user = VCache.getCacheUser(this);
        initView();
        initData();
        setListener();
    }
    
    /**
     * 初始化界面
     */
    @SuppressLint("NewApi")
    private void initView() {
        // 初始化actionbar
        getActionBar().setDisplayHomeAsUpEnabled(false);
        // Replaces the standard title with the common_title_bar layout; the home and title areas
        // are hidden so only the custom view shows.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        ViewGroup customView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.common_title_bar, null);
        iv_commontitle_left = (ImageView) customView
                .findViewById(R.id.iv_commontitle_left);
        iv_commontitle_left.setVisibility(View.GONE);
        tv_commontitle_title = (TextView) customView
                .findViewById(R.id.tv_commontitle_leftbacktitle);
        tv_onlinesum = (TextView)customView.findViewById(R.id.tv_onlinesum);
        tv_search_keys = (AutoCompleteTextView)customView.findViewById(R.id.tv_search_keys);
        iv_commontitle_back = (ImageView) customView
                .findViewById(R.id.iv_commontitle_back);
        iv_commontitle_back.setVisibility(View.VISIBLE);
        layout_commontitle_search = (FrameLayout) customView
                .findViewById(R.id.layout_commontitle_search);

        iv_commontitle_right = (ImageView) customView
                .findViewById(R.id.iv_commontitle_right);
        iv_commontitle_right.setVisibility(View.VISIBLE);
        iv_search = (ImageView) customView
                .findViewById(R.id.iv_search);
        iv_clear = (ImageView)customView.findViewById(R.id.iv_clear);
        // The search box stays hidden until the right-hand icon is tapped (see onClick).
        tv_commontitle_title.setText("群组成员");
        tv_commontitle_title.setVisibility(View.VISIBLE);
        tv_onlinesum.setVisibility(View.VISIBLE);
        getActionBar().setCustomView(customView);
        lv_user = (ListView)this.findViewById(R.id.lv_user);
    }

    /**
     * 初始化资源
     */
    private void initData() {
        // The lock and receiver are created before any list is filled, so a broadcast arriving
        // early finds mHandler ready.
        userLock = new ReentrantLock();
        receiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("status_change");
        // Paired with unregisterReceiver in onDestroy; the receiver forwards each matching intent
        // to mHandler as what=0.
        this.registerReceiver(receiver, filter);//注册广播
        onlineList = new ArrayList<Map<String, String>>();
        offlineList = new ArrayList<Map<String, String>>();
        sumList  = new ArrayList<Map<String, String>>();
        room_jid = getIntent().getStringExtra("room_jid");
        // Each Affiliate becomes one map with keys user_jid, user_name, affiliation and status,
        // which the adapter, the filter and the presence handler all read.
        members = ChatMultiRoomUtil.getInstance(ChatUsersActivity.this).getUserInfo(room_jid);//获取群组成员
        // Building the lists needs both a logged-in session and a non-null member collection;
        // otherwise the screen shows a reconnect dialog and tries to log in again.
        if(XmppUtil.getInstance(this).isLogin() && null != members){
            for(Affiliate affiliate : members){
                Map<String, String> tempmap = new HashMap<String, String>();
                String user_jid = affiliate.getJid();
                tempmap.put("user_jid", user_jid);
                // The display name starts as the part of the JID before the first '@', so
                // "alice@host" gives "alice"; getGroupMember may later replace it with a nickname.
                String user_name = user_jid.substring(0, user_jid.indexOf("@"));
                tempmap.put("user_name", user_name);
                tempmap.put("affiliation", affiliate.getAffiliation());
                // A null role means the member is not present in the room, so the entry goes to
                // the offline group.
                if(affiliate.getRole() == null){
                    tempmap.put("status", "离线");
                    offlineList.add(tempmap);
                }else{
                    tempmap.put("status", "在线");
                    onlineList.add(tempmap);
                }
                
            }
            // Both halves are sorted before concatenation, so sumList reads online A–Z, then
            // offline A–Z.
            upComparator = new UpComparator();
            Collections.sort(onlineList,upComparator);
            Collections.sort(offlineList,upComparator);
            sumList.addAll(onlineList);
            sumList.addAll(offlineList);
            // 请求群成员昵称
            getGroupMember();
            System.out.println(sumList.size()+"ff");
            // Three of five members having a role gives user_sum 3 and a title of "(3人)".
            user_sum = onlineList.size();
            tv_onlinesum.setText("("+user_sum+"人)");
            // Photos are looked up under dir_app/<uid>/chat/<room_jid>/photo; the same path is
            // rebuilt after a relogin.
            photo_dir = GlobalParams.dir_app + File.separator + VCache.getCacheUser(this).getUid() +File.separator+ "chat"
                    + File.separator + room_jid +  File.separator  + "photo";
        }else{
            // what=6 with a non-empty obj makes mHandler show the loading dialog while the login
            // thread runs.
            Message message = Message.obtain();
            message.arg1 = 3;
            message.what = 6;
            message.obj = "您已离线，重新登录中...";
            mHandler.sendMessage(message);
            //重新登录
            String loginName = user.getLoginName() + "#" + user.getSubDomain();
           // The login name has the form "<loginName>#<subDomain>"; the result arrives on mHandler
           // as what=2 on success or what=5 on failure.
           new ChatLoginTask(loginName,user.getCustomPwd()).start();
        }
        // Runs on both branches, so the count is "(0人)" while a relogin is still pending.
        user_sum = onlineList.size();
        tv_onlinesum.setText("("+user_sum+"人)");
        photo_dir = GlobalParams.dir_app + File.separator + VCache.getCacheUser(this).getUid() + File.separator + "chat"
                + File.separator + room_jid +  File.separator  + "photo";
        lv_user.setOnItemClickListener(this);
    }
    
    private void setListener(){
       iv_commontitle_back.setOnClickListener(this);
       iv_commontitle_right.setOnClickListener(this);
       iv_clear.setOnClickListener(this);
       // One list is reused for every keystroke and cleared before each fill, so the adapter
       // always holds only the latest matches.
       final List<Map<String, String>> searchList = new ArrayList<Map<String,String>>();
       tv_search_keys.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A non-empty query hides the search icon and shows only members whose user_name
            // contains it; clearing the text restores the full sumList.
            if(!TextUtils.isEmpty(s)){
                searchList.clear();
                iv_search.setVisibility(View.GONE);
                for(Map<String, String> map : sumList){
                    // Case-sensitive substring match on the display name, which may already be a
                    // nickname after getGroupMember; typing "li" matches "alice" but not "LIAM".
                    if(map.get("user_name").contains(s)){
                        searchList.add(map);
                    
                    }
                }
              // The adapter exists only after the nickname request finishes, so typing before then
              // changes no list.
              if (adapter != null) {
                  adapter.setData(searchList);
              }
                
            }else{
                iv_search.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.setData(sumList);
                }
            }
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
        }
    });
    }

    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_commontitle_back:
            onBackPressed();
            break;
        case R.id.iv_clear:
            tv_search_keys.setText("");
            break;
        // Swaps the title and count for the search layout and moves focus to the input; nothing
        // here switches the title back.
        case R.id.iv_commontitle_right:
            tv_commontitle_title.setVisibility(View.GONE);
            tv_onlinesum.setVisibility(View.GONE);
            layout_commontitle_search.setVisibility(View.VISIBLE);
            iv_commontitle_right.setVisibility(View.GONE);
            tv_search_keys.requestFocus();
          break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
        
    }
    /**
     * 获取群成员信息
     */
    private void getGroupMember(){
        // Runs the nickname request off the UI thread, then merges the results into sumList and
        // creates the adapter in onPostExecute.
        new SAsyncTask<Void, Void, List<ChatGroupBean>>(this,R.string.getMucRoomMember){

            @Override
            protected void onPreExecute(FragmentActivity context) {
                super.onPreExecute(context);
            }

            @Override
            protected List<ChatGroupBean> doInBackground(FragmentActivity context, Void... params)
                    throws Exception {
                GetMucRoomMemberHttpTask task = new GetMucRoomMemberHttpTask();
                GetMucRoomMemberHttpTask.GetMucRoomMemberHttpResponse response =
                        task.request(user,roomid,user.getServiceUrl());
                // A missing or failed response yields null, which onPostExecute treats as an empty
                // list.
                return (response != null) && response.isOk() ? response.getUser() : null;
            }

            @Override
            protected void onPostExecute(FragmentActivity context, List<ChatGroupBean> list) {
                super.onPostExecute(context, list);
                // With no nicknames every member keeps the name taken from the JID, and the
                // adapter is still created so the list appears.
                if (list == null) {
                    list = new ArrayList<ChatGroupBean>();
                }
                // Matches each member's JID to bean.getRoomJid() ignoring case and overwrites
                // user_name with the nickname; the maps are shared, so onlineList and offlineList
                // see the new names too.
                for(Map<String, String> member : sumList){
                    for(ChatGroupBean bean : list){
                        if(member.get("user_jid").equalsIgnoreCase(bean.getRoomJid())){
                            member.put("user_name", bean.getNickName());
                        }
                    }
                }
                // The adapter is given sumList itself, so later setData calls with the same list
                // reflect every rebuild.
                adapter = new ChatUsersAdapter(ChatUsersActivity.this, sumList, photo_dir);
                lv_user.setAdapter(adapter);
            }
            
        }.execute();
    }
    
    /**
     * Logs in on a worker thread; the result reaches the UI only through mHandler messages.
     */
    private class ChatLoginTask extends Thread{
        private String loginName;
        private String password;
        
        public ChatLoginTask(String loginName,String password){
            this.loginName = loginName;
            this.password = password;
        }
        
        @Override
        public void run() {
            XmppUtil xmppUtil = XmppUtil.getInstance(ChatUsersActivity.this);
            // Uses the application context for the login, while the singletons are looked up with
            // the activity.
            boolean result = xmppUtil.doLogin(ChatUsersActivity.this.getApplicationContext(), loginName, password);
            if(result){
                //加入群组
                ChatMultiRoomUtil.getInstance(ChatUsersActivity.this).joinRooms();
                // Rooms are joined before what=2 is sent, so the handler's getUserInfo call can
                // see the room's members.
                mHandler.sendEmptyMessage(2);
            }else{
                mHandler.sendEmptyMessage(5);
            
            }
        }
    } 
    
    /**
     * Created during construction on the main thread, so every message, including those from
     * ChatLoginTask and MessageReceiver, is handled on the UI thread.
     */
    public Handler mHandler = new Handler(){

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            
            case 0://用户状态改变处理
                userLock.lock();
                try {
                    Bundle bundle = msg.getData();
                    // Events for other rooms are ignored; the bundle carries from_room, from_user
                    // and user_status, where 0 means online and 1 means offline.
                    if(room_jid.equals(bundle.getString("from_room"))){
                        String from_user = bundle.getString("from_user");
                        int user_status = bundle.getInt("user_status");
                        switch (user_status) {
                        case 0://人员上线了
                            Map<String, String> userMap;
                            int temp_count = offlineList.size();
                            for(int i=0;i<temp_count;i++){
                                // Compares against the JID part before '#', so "alice#sub@host"
                                // matches from_user "alice"; the loop stops at the first match.
                                if(from_user.equalsIgnoreCase(offlineList.get(i).get("user_jid").split("#")[0])){
                                    // Removal happens only just before the break, so the index
                                    // loop never reads past the shortened list.
                                    userMap = offlineList.remove(i);
                                    userMap.put("status", "在线");
                                    onlineList.add(userMap);
                                    user_sum++;
                                    break;
                                }
                            }
                            tv_onlinesum.setText("("+user_sum+"人)");
                            SToast.makeText(ChatUsersActivity.this,from_user+"上线了" , Toast.LENGTH_SHORT).show();
                            break;
                        case 1://人员下线了
                            temp_count = onlineList.size();
                            for(int i=0;i<temp_count;i++){
                                if(from_user.equalsIgnoreCase(onlineList.get(i).get("user_jid").split("#")[0])){
                                    userMap = onlineList.remove(i);
                                    userMap.put("status", "离线");
                                    offlineList.add(userMap);
                                    break;
                                }
                            }
                            // The count is decremented but never drops below 1; 3 becomes 2, and 1
                            // stays 1.
                            user_sum = user_sum <=1 ? 1 : user_sum - 1;
                            tv_onlinesum.setText("("+user_sum+"人)");
                            SToast.makeText(ChatUsersActivity.this,from_user+"下线了" , Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Re-sorting both halves and rebuilding sumList keeps online members first
                        // after any move; setData then refreshes the view.
                        upComparator = new UpComparator();
                        Collections.sort(onlineList,upComparator);
                        Collections.sort(offlineList,upComparator);
                        sumList.clear();
                        sumList.addAll(onlineList);
                        sumList.addAll(offlineList);
                        adapter.setData(sumList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    userLock.unlock();
                }
                break;
                
            // Login succeeded: the same list building as initData runs again, followed by a fresh
            // nickname request that creates a new adapter.
            case 2:
                LoadingDialog.hide(getSupportFragmentManager());
                // A null result after relogin leaves the lists unchanged and shows "重连失败".
                members = ChatMultiRoomUtil.getInstance(ChatUsersActivity.this).getUserInfo(room_jid);
                if(null != members){
                    for(Affiliate affiliate : members){
                        Map<String, String> tempmap = new HashMap<String, String>();
                        String user_jid = affiliate.getJid();
                        tempmap.put("user_jid", user_jid);
                        String user_name = user_jid.substring(0, user_jid.indexOf("@"));
                        tempmap.put("user_name", user_name);
                        tempmap.put("affiliation", affiliate.getAffiliation());
                        if(affiliate.getRole() == null){
                            tempmap.put("status", "离线");
                            offlineList.add(tempmap);
                        }else{
                            tempmap.put("status", "在线");
                            onlineList.add(tempmap);
                        }
                        
                    }
                    upComparator = new UpComparator();
                    Collections.sort(onlineList,upComparator);
                    Collections.sort(offlineList,upComparator);
                    sumList.addAll(onlineList);
                    sumList.addAll(offlineList);
                    user_sum = onlineList.size();
                    tv_onlinesum.setText("("+user_sum+"人)");
                    photo_dir = GlobalParams.dir_app + File.separator + VCache.getCacheUser(ChatUsersActivity.this).getUid() +File.separator + "chat"
                            + File.separator + room_jid +  File.separator  + "photo";
                    getGroupMember();
                }else{
                    SToast.makeText(getApplicationContext(), "重连失败", Toast.LENGTH_SHORT).show();
                }
                
                
                break;
                
            // Sent by initData when offline; only shows the dialog, which what=2 or what=5 hides
            // later.
            case 6:
                String error = (String) msg.obj;
                if (!TextUtils.isEmpty(error)) {
                    LoadingDialog.show("正在重连中,请稍后...", getSupportFragmentManager());
                }
                break;
                
            // Login failed: the dialog is closed and the screen is left.
            case 5:
                LoadingDialog.hide(getSupportFragmentManager());
                onBackPressed();
                break;
            }
        };
    };
    
  
    
    /**
     * 广播接收者
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "status_change" action is forwarded; its "user_status" bundle extra is
            // passed on unchanged as the message data.
            if ("status_change".equals(intent.getAction())) {
                Message message = new Message();
                Bundle bundle = intent.getBundleExtra("user_status");
                message.what = 0;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }
    }
    
    /**
     * 实现关于按昵称排序比较器
     */
    private class UpComparator implements   Comparator<Map<String, String>>{  
      @Override
    public int   compare(Map<String, String> obj1, Map<String, String> obj2)   {   
         // Orders maps by user_name with String.compareTo, which compares character codes; if
         // either name is null the pair counts as equal.
         int  flag =0;
         String obj1Name, obj2Name;
         obj1Name = obj1.get("user_name");
         obj2Name = obj2.get("user_name");
        if(obj1Name !=null && obj2Name !=null){
             flag = obj1Name.compareTo(obj2Name);
        }   
         return flag;   
      }   
    }


    @Override
    protected void onDestroy() {
        // The field is cleared after unregistering so a second pass through onDestroy does not
        // unregister twice.
        if(receiver !=null){
            this.unregisterReceiver(receiver);
            receiver= null;
        }
        super.onDestroy();
     }
}
