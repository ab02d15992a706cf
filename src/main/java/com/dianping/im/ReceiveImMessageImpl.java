/*
 * Reacts to incoming public-account messages by pairing the SDK's public chat list with the cached
 * account-manager contacts, and refreshes that cache from the server when it is empty or not
 * valid. onReceivePubMsg either uses the local contact table directly or starts a POST whose
 * response arrives in onRequestFinish. Both paths end in MessageUtil.dealTabNotify and
 * dealSendNotifycation. The chatLists field carries the chat list from onReceivePubMsg to the
 * asynchronous response handler. dealSendNotifycation picks the newest unread chat that belongs to
 * a known manager and, if that manager's push preference allows it, builds the message payload in
 * showNotification.
 */
package com.dianping.im;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.dao.AMContactCache;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.im.db.DaoManager;
import com.dianping.im.model.MessageWithAM;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.utils.PreferencesUtils;
import com.sankuai.xm.pub.PubChatList;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveImMessageImpl implements ReceiveMsgListener , MApiRequestHandler {
    /**
     * Set on each onReceivePubMsg call and read again by onRequestFinish, so a response is matched
     * against the most recent chat list, not necessarily the one that started the request.
     */
    List<PubChatList> chatLists;
    private MApiRequest getsalescontactslist;

    Context mContext;
    public ReceiveImMessageImpl(Context context) {
        mContext = context;
    }
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, one day; TEST_VALIDITY below is 30,000
     * milliseconds.
     */
    public static final long VALIDITY = 1000 * 60 * 60 * 24;

    private static final long TEST_VALIDITY = 30 * 1000; 

    
    @Override
    public void onReceivePubMsg() {
        // Both flags default to true, so the handling runs when nothing is stored; if either is
        // stored as false, nothing happens.
        if(PreferencesUtils.getBoolean(MerApplication.instance(), "showXM", true) && PreferencesUtils.getBoolean(MerApplication.instance(), "xm_ok", true) ){
            chatLists = SDKManager.getInstance().getPubChatLists() ;
            if(CollectionUtils.isEmpty(chatLists)){
                return;
            }
            List<AMContactCache> amContactCacheList = DaoManager.getInstance().getDaoSession().getAMContactCacheDao().loadAll();
            // An empty table or a cache that MessageUtil reports as not valid triggers a server
            // fetch; the notify steps then run later from onRequestFinish instead of here.
            if(CollectionUtils.isEmpty(amContactCacheList) || !MessageUtil.isLocalValid()){
                getsalescontactslist();
            }else{
                List<MessageWithAM.AMInfo> amInfoList = MessageUtil.unpackageAMInfo(amContactCacheList);
                MessageUtil.dealTabNotify(chatLists, amInfoList);
                dealSendNotifycation(chatLists, amInfoList);
            }
            
        }
    }
    
    private void getsalescontactslist(){
        
        // Shop and deal ids are sent as the fixed string 0, followed by the account service's
        // edper value; this object handles the response.
        getsalescontactslist = MApiRequestUtils.mapiPost(mContext, "https://api.merchant.example/gmop/sales/getsalescontactslist.mp",
                this, "shopid", "0", "dealid", "0",
                ((DefaultAccountService) DPApplication.instance().getService("account")).edper());
        MerApplication.instance().mapiService().exec(getsalescontactslist, this);
        
    }

    @Override
    public void onReceiveImMsg() {
        
    }


    @Override
    public void onRequestStart(MApiRequest mApiRequest) {
        
    }
    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int i, int i2) {
        
    }
    
    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        List<AMContactCache> amContactCacheList = MessageUtil.packageAmInfo(Arrays.asList(((DPObject)mApiResponse.result()).getArray("List")));
        // Only a non-empty result replaces the table: deleteAll first drops managers the server no
        // longer returns, then the new rows go in one transaction and the fetch time is stored; an
        // empty result leaves the old rows and timestamp as they were.
        if(!CollectionUtils.isEmpty(amContactCacheList)){
            DaoManager.getInstance().getDaoSession().getAMContactCacheDao().deleteAll();
            DaoManager.getInstance().getDaoSession().getAMContactCacheDao().insertOrReplaceInTx(amContactCacheList);
            PreferencesUtils.putLong(MerApplication.instance(), "amInfo_cacheTime", System.currentTimeMillis());
        }
        // Notification handling runs with the fetched list even when it was empty.
        MessageUtil.dealTabNotify(chatLists, MessageUtil.unpackageAMInfo(amContactCacheList));
        dealSendNotifycation(chatLists, MessageUtil.unpackageAMInfo(amContactCacheList));
    }
    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        
    }
    
    private void dealSendNotifycation(List<PubChatList> chatLists, List<MessageWithAM.AMInfo> amInfoList){
        if(chatLists == null || amInfoList == null){
            return;
        }
        // When both lists are non-empty the wrapper is never null, but its fields stay null if no
        // chat with unread messages matched a manager, hence the extra checks.
        AmWrapper amWrapper = getLastestChatList(chatLists, amInfoList);
        if(amWrapper == null || amWrapper.amInfo == null || amWrapper.chatList == null){
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MerApplication.instance());
        boolean needPush = pref.getBoolean("push_am_" + amWrapper.amInfo.getPeerid(), true);// 判断AM的推送是否开启 默认开启
        if(needPush){
            String title = "新的消息" ;
            String contentText = amWrapper.amInfo.getName() + " :" + MessageUtil.msgContent(mContext, amWrapper.chatList);
            showNotification(title, contentText, amWrapper);
        }
    }
    
    private void showNotification(String title, String contentText, AmWrapper amWrapper) {
        // Nothing is built while MerchantChatActivity is the top activity; an empty name from
        // getCurrentActivityName does not end with the suffix, so it counts as some other screen.
        if(!getCurrentActivityName(mContext).endsWith(".MerchantChatActivity")){
            JSONObject json = new JSONObject();
            try {
                json.put("d", amWrapper.chatList.msgUuid);
                json.put("p", "201");
                json.put("t", title);
                json.put("c", contentText);
                json.put("s", 1);
                json.put("a", "dpmer://chatlist");
                json.put("n", 201);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * A chat matches a manager when its peerUid equals the manager's pubid and its pubUid equals
     * the manager's peerid. Among matched chats with unread > 0, the highest stamp wins, and a
     * later entry wins a tie. Example with every chat matched: stamps 100 (0 unread), 200 (2
     * unread), 150 (1 unread) start from the first chat, skip it for having no unread, take the
     * second since 200 >= 100, and skip the third since 150 < 200.
     */
    private AmWrapper getLastestChatList(List<PubChatList> chatLists,List<MessageWithAM.AMInfo> amInfoList){
        if(CollectionUtils.isEmpty(chatLists) || CollectionUtils.isEmpty(amInfoList)){
            return null;
        }
        AmWrapper amWrapper = new AmWrapper();
        PubChatList lastestChatList = chatLists.get(0);
        for(PubChatList chatList : chatLists){
            for(MessageWithAM.AMInfo amInfo : amInfoList){
                if(chatList.peerUid == amInfo.getPubid()
                        && chatList.pubUid == amInfo.getPeerid() ){
                    if(chatList.stamp >= lastestChatList.stamp 
                            && chatList.unread > 0){
                        lastestChatList = chatList;
                        amWrapper.amInfo = amInfo;
                        amWrapper.chatList = lastestChatList;
                    }
                    // Each chat is paired with at most one manager, the first in amInfoList that
                    // matches.
                    break;
                }
            }
        }
        return amWrapper;
    }
    
    class AmWrapper{
        PubChatList chatList = null;
        MessageWithAM.AMInfo amInfo = null;
    }
    
    private String getCurrentActivityName(Context context) {
        //获取当前栈信息
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if(CollectionUtils.isEmpty(tasks)){
            return "";
        }
        ComponentName componentInfo = tasks.get(0).topActivity;
        return componentInfo.getClassName();
    }
    
}
