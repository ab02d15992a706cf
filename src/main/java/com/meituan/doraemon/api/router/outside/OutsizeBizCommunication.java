/*
 * Passes named events between this container and other code in the same app process. subscribe
 * registers one local-broadcast receiver per action and records in appIdMap which resource id
 * asked for it. Incoming broadcasts go to MCEventRouter unless publish itself sent them. The
 * unsubscribe variants drop a resource id and unregister an action's receiver only when no
 * remaining id maps to that action. publish sends a marked local broadcast and posts the same
 * action and data to the hybrid side on the UI thread. The subscription methods lock the
 * singleton; publish does not.
 */
package com.meituan.doraemon.api.router.outside;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dianping.titans.js.JsEventDispatcher;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.router.MCEventRouter;
import com.meituan.doraemon.api.thread.MCThreadUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OutsizeBizCommunication {
    private Map<String,BroadcastReceiver> broadcastReceivers;
    public static final String CONTAINER_NAME = "doraemon";

    private static volatile OutsizeBizCommunication instance;

    /**
     * Maps resource id to action, so each id holds one action: subscribing the same id with
     * another action replaces its entry.
     */
    private Map<String,String> appIdMap;

    private OutsizeBizCommunication() {
        broadcastReceivers = new WeakHashMap<>(2);
        appIdMap = new HashMap<>(2);
    }

    public static OutsizeBizCommunication getInstance() {
        if(instance == null) {
            synchronized (OutsizeBizCommunication.class) {
                if (instance == null) {
                    instance = new OutsizeBizCommunication();
                }
            }
        }
        return instance;
    }
    public synchronized void subscribe(final String action, String resId) {
        if(TextUtils.isEmpty(action)) {
            return;
        }
        // One receiver per action, however many ids subscribe to it.
        if(broadcastReceivers.get(action) == null) {
            BroadcastReceiver br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (action.equals(intent.getAction())) {
                        String source = intent.getStringExtra("source");
                        // Broadcasts sent by publish carry this marker and are dropped, so this
                        // container's own events are not fed back into MCEventRouter.
                        if ("doraemon$publish".equals(source)) {
                            return;
                        }
                        String data = intent.getStringExtra("data");
                        MCEventRouter.getInstance().send(action, data);
                        MCLog.logan("OutsizeBizCommunication", "BroadcastReceiver onReceive action = " + action);
                    }
                }
            };
            android.support.v4.content.LocalBroadcastManager.getInstance(APIEnviroment.getInstance().getAppContext()).registerReceiver(br, new IntentFilter(action));
            broadcastReceivers.put(action,br);
        }

        // With subscribe("a","r1") and subscribe("a","r2"), calling unsubscribe("a","r1") keeps
        // the receiver because r2 still maps to "a"; unsubscribe("r2") then unregisters it.
        if(!TextUtils.isEmpty(resId)) {
            appIdMap.put(resId,action);
        }
        MCLog.logan("OutsizeBizCommunication", "subscribe："+action+" BRSize = "+broadcastReceivers.size());
    }


    public synchronized void unsubscribe(String action,String refId) {
        if(TextUtils.isEmpty(action)) {
            return;
        }
        if(!TextUtils.isEmpty(refId)) {
            appIdMap.remove(refId);
        }
        // An action subscribed with an empty resId has no entry here, so the first unsubscribe for
        // that action removes its receiver.
        if(!appIdMap.values().contains(action)) {
            BroadcastReceiver br = broadcastReceivers.remove(action);
            if(br!= null)
                LocalBroadcastManager.getInstance(APIEnviroment.getInstance().getAppContext()).unregisterReceiver(br);
        }
        MCLog.logan("OutsizeBizCommunication", "unsubscribe："+action+" BRSize = "+broadcastReceivers.size());
    }

    public synchronized void unsubscribe(String refId) {
        if(TextUtils.isEmpty(refId)) {
            return;
        }
        // An unknown refId yields a null action, so nothing is unregistered.
        String action = appIdMap.remove(refId);
        if(!TextUtils.isEmpty(action) && !appIdMap.values().contains(action)) {
            BroadcastReceiver br = broadcastReceivers.remove(action);
            if(br!= null) {
                LocalBroadcastManager.getInstance(APIEnviroment.getInstance().getAppContext()).unregisterReceiver(br);
            }
        }
        MCLog.logan("OutsizeBizCommunication", "unsubscribe："+action+" BRSize = "+broadcastReceivers.size());
    }

    public void publish(final String action, String data) {
        if(TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        String pkgName = APIEnviroment.getInstance().getAppContext().getPackageName();
        intent.setPackage(pkgName);
        intent.putExtra("data", data);
        // The marker that receivers created by subscribe check to ignore this broadcast.
        intent.putExtra("source", "doraemon$publish");
        LocalBroadcastManager.getInstance(APIEnviroment.getInstance().getAppContext()).sendBroadcast(intent);
        // 发布到hybrid端
        JSONObject commEventjson = new JSONObject();
        try {
            commEventjson.put("data",data);
            commEventjson.put("action",action);
        } catch (JSONException e) {
        }
        // JsEventDispatcher.publish is called on the UI thread whatever thread publish runs on.
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsEventDispatcher.publish(commEventjson);
            }
        });
    }

}
