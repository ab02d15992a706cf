/*
 * Singleton that wires this app to the push client and reacts to five commands. The constructor
 * starts SharkPushClient, passes the current and every later dpid to unregisterCommand, and
 * subscribes to an Rx stream whose source is DelayedTrigger. A "msgCountRefresh" push fires that
 * trigger, and three seconds later broadcastMailRefresh fetches the unread count for the app badge
 * and sends a local refresh broadcast. The other commands map to an upload of code logs or to
 * local or app broadcasts; subscribeCommands must be called for any of them to arrive.
 */
package com.dianping.sharkpush;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dianping.app.DPApplication;
import com.dianping.app.DpidManager;
import com.dianping.archive.DPObject;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.util.Logger;
import com.dianping.utils.AppBadgeUtil;
import com.dianping.utils.BroadcastUtils;

import java.util.concurrent.TimeUnit;

public class SharkPushManager implements PushCommand.PushCallback{
    private SharkPushManager() {
        SharkPushClient.init();
        // The dpid is read without forcing creation and handed to unregisterCommand, which passes
        // it on to PushService.updateDpid.
        SharkPushClient.unregisterCommand(DpidManager.getInstance().getDpid(false));

        DpidManager.getInstance().addListener(new DpidManager.DpidChangeListener() {
            @Override
            public void onDpidChanged(String s, String s1) {
                SharkPushClient.unregisterCommand(s);
            }
        });

        // Subscribing here runs DelayedTrigger at once, so the refresher is set before any push
        // can arrive. Each trigger is delayed on its own by 3000 ms; several triggers within that
        // time give several refreshes, not one.
        rx.Observable.create(new DelayedTrigger())
                .delay(3000L, TimeUnit.MILLISECONDS)
                .subscribe(new rx.functions.Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        broadcastMailRefresh();
                        Log.e("MJJ", "Send Broadcast " + System.currentTimeMillis());
                    }
                });
    }

    /**
     * Volatile together with the synchronized re-check means only one instance is built even when
     * threads race on the first call.
     */
    private static volatile SharkPushManager instance;
    public static SharkPushManager getInstance(){
        if(instance == null){
            synchronized (SharkPushManager.class){
                if (instance == null){
                    instance = new SharkPushManager();
                }
            }
        }
        return instance;
    }

    public void subscribeCommands(){
        // All five names share this object as callback and are registered as persistent with
        // jsonTxtRequired true; a second call runs into PushService's duplicate handling.
        SharkPushClient.registerCommand("GetLog|DPMerchantBanner|msgCountRefresh|homePageModule|AppMsg", this);
    }


    @Override
    public void onReceive(String command, byte[] data) {
        Logger.error("SharkPushManager", "shark push receive message from command:" + command);
        // Commands are matched by exact string; an unknown command is only logged.
        if ("GetLog".equals(command)) {
            NovaCodeLog.upload();
        }else if ("DPMerchantBanner".equals(command)){
            Bundle bundle = new Bundle();
            // The broadcast carries an empty Bundle; no push data is forwarded.
            BroadcastUtils.sendBroadcast(DPApplication.instance().getApplicationContext(), "com.dianping.dppos.main.SHOPSETTLEDIN", bundle);
        }else if ("msgCountRefresh".equals(command)) {
            // The refresher is null only until the constructor's subscription has run, and in that
            // case the push is dropped.
            if (refresher != null) {
                refresher.onTrigger();
            }
        }else if ("homePageModule".equals(command)) {
            // The raw payload bytes travel unchanged as the "sharkPushMsg" extra.
            broadcastHomePageModule(data);
        }else if ("AppMsg".equals(command)) {
            broadcastImportantMsg();
        }
    }

    @Override
    public void onError(String command, int errorCode, String errorMsg) {
        Logger.error("SharkPushManager", "shark push command:" + command + " throws error code:" + errorCode + "  errorMsg:" + errorMsg);
    }

    public void broadcastHomePageModule(byte[] data){
        Intent intent = new Intent("com.dianping.dppos.home_page_module_update");
        intent.putExtra("sharkPushMsg",data);
        LocalBroadcastManager.getInstance(DPApplication.instance().getApplicationContext()).sendBroadcast(intent);
    }

    public void broadcastImportantMsg(){
        Intent intent = new Intent("com.dianping.dppos.home_page_important_msg");
        LocalBroadcastManager.getInstance(DPApplication.instance().getApplicationContext()).sendBroadcast(intent);
    }

    private void broadcastMailRefresh() {
        // The unread-count request is started first; it completes asynchronously, so the broadcast
        // below does not wait for it.
        requestUnreadCount();

        Intent intent = new Intent("mailMessageRefresh");
        intent.putExtra("info", "refresh");
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(DPApplication.instance().getApplicationContext());
        lm.sendBroadcast(intent);
    }

    private void requestUnreadCount() {
        MApiRequestSpec requestSpec = SecureMApiRequest.get2("https://api.example/gateway/msg/unreadmessagecount.mp", CacheType.DISABLED);
        ((MApiService) DPApplication.instance().getService("mapi")).exec(requestSpec, new RequestListener2() {

            @Override
            public void onRequestFinish(Request2 request, Response2 response) {
                handleSuccess((MApiRequestSpec) request, (MApiResponse) response);
            }

            public void handleSuccess(MApiRequestSpec requestSpec, MApiResponse response) {
                // Any result that is not a DPObject leaves the badge untouched.
                if (response.result() instanceof DPObject) {
                    DPObject result = (DPObject) response.result();
                    int unreadCount = result.getInt("unReadCount");
                    // Negative counts are ignored and values of 99 or more show as 99, so 150 sets
                    // the badge to 99 while 0 sets 0.
                    if (unreadCount >= 0) {
                        AppBadgeUtil.setBadge(DPApplication.instance(), unreadCount >= 99 ? 99 : unreadCount);
                    }
                }
            }

            @Override
            public void onRequestFailed(Request2 request, Response2 response) {
                handleFailure((MApiRequestSpec) request, (MApiResponse) response);
            }

            // Failures are ignored and the badge keeps its last value.
            public void handleFailure(MApiRequestSpec requestSpec, MApiResponse response) {
            }
        });
    }
    /**
     * Set only through setRefresher from DelayedTrigger; read when a "msgCountRefresh" push
     * arrives.
     */
    private RefreshCallback refresher;
    private void setRefresher(RefreshCallback refresh) {
        refresher = refresh;
    }

    interface RefreshCallback {
        void onTrigger();
    }

    /**
     * Bridges push callbacks into the Rx stream: on subscription it installs a refresher whose
     * onTrigger emits one null item.
     */
    private class DelayedTrigger implements rx.Observable.OnSubscribe<Void> {
        @Override
        public void call(final rx.Subscriber<? super Void> subscriber) {
            RefreshCallback refresh = new RefreshCallback() {
                @Override
                public void onTrigger() {
                    // Once the subscriber has unsubscribed, triggers are dropped instead of
                    // emitted.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                    }
                }
            };
            setRefresher(refresh);
        }
    }
}
