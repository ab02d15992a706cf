/*
 * Keeps one eagerly created manager that subscribes once to the "dzu_live_push" SharkPush channel
 * and passes each incoming message or error to every registered LiveIMListener. Listeners are
 * added and removed through getInstance. Because the list is copy-on-write, a listener added or
 * removed during dispatch does not disturb the loop in progress; that listener only takes part in
 * the next push.
 */
package com.dianping.live.im.mrn;

import com.dianping.sharkpush.SharkPush;
import com.dianping.sharkpush.SharkPushRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveIMPushManager {

    static {
        com.meituan.android.paladin.b.a("3ca03a4aff5446b3a118d1a5ccd3b421");
    }

    private static LiveIMPushManager instance = new LiveIMPushManager();
    private List<LiveIMListener> listeners;

    private LiveIMPushManager() {
        listeners = new CopyOnWriteArrayList<>();
        // Registration happens in the constructor, which runs once when the static instance field
        // is initialised with the class.
        SharkPush.registerPush("dzu_live_push", false, true, new SharkPushRequest.PushCallback() {
            @Override
            public void onReceive(String command, byte[] data) {
                if (listeners.size() > 0) {
                    for (LiveIMListener listener : listeners) {
                        listener.onReceive(command, data);
                    }
                }
            }

            @Override
            public void onError(String command, int errorCode, String errorMsg) {
                if (listeners.size() > 0) {
                    for (LiveIMListener listener : listeners) {
                        listener.onError(command, errorCode, errorMsg);
                    }
                }
            }
        });
    }

    public void addListener(LiveIMListener liveIMListener) {
        listeners.add(liveIMListener);
    }

    public void removeListener(LiveIMListener liveIMListener) {
        listeners.remove(liveIMListener);
    }

    public static LiveIMPushManager getInstance() {
        return instance;
    }
}
