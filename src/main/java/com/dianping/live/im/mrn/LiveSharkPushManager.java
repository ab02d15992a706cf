/*
 * Holds one push subscription to the "dzu_live_push" topic for the whole process. It forwards
 * every received message or error to each registered MessageCallback. The instance is built when
 * the class loads, so the subscription is registered once, before any caller can add a callback.
 */
package com.dianping.live.im.mrn;

import com.dianping.sharkpush.SharkPush;
import com.dianping.sharkpush.SharkPushRequest;
import com.meituan.android.paladin.b;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveSharkPushManager {
    /**
     * Copy-on-write lets callbacks be added or removed from another thread, or from inside a
     * callback, while a delivery loop is iterating over the list.
     */
    private List<MessageCallback> callbackList = new CopyOnWriteArrayList<>();
    private static LiveSharkPushManager instance;

    static {
        b.a("3ca03a4aff5446b3a118d1a5ccd3b421");
        instance = new LiveSharkPushManager();
    }

    private LiveSharkPushManager() {
        SharkPush.registerPush("dzu_live_push", false, true, new SharkPushRequest.PushCallback() {
            @Override
            public void onReceive(String s, byte[] bytes) {
                if(callbackList.size()>0){
                    for(MessageCallback messageCallback:callbackList){
                        messageCallback.onReceive(s,bytes);
                    }
                }
            }

            @Override
            public void onError(String s, int i, String s1) {
                if(callbackList.size()>0){
                    for(MessageCallback messageCallback:callbackList){
                        messageCallback.onError(s,i,s1);
                    }
                }
            }
        });
    }
    public void addCallBack(MessageCallback callback) {
        callbackList.add(callback);
    }
    public void removeCallBack(MessageCallback callback) {
        callbackList.remove(callback);
    }
    public static LiveSharkPushManager getInstance() {
        return instance;
    }
}
