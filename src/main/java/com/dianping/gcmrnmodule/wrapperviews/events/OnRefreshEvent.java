/*
 * Sends the "onRefresh" view event to React Native with a newly created map that carries a
 * refreshId only when one was supplied.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.Event;
import com.meituan.android.paladin.b;

public class OnRefreshEvent extends Event<OnRefreshEvent> {
    public static final String EVENT_NAME = "onRefresh";
    /**
     * -1 means no id: the one-argument constructor keeps it, and passing -1 explicitly has the
     * same effect.
     */
    private long refreshId = -1;

    static {
        b.a("c5c3c374d45c01866f197d5d4bc7c716");
    }

    public OnRefreshEvent(int viewTag) {
        super(viewTag);
    }

    public OnRefreshEvent(int viewTag, long refreshId) {
        super(viewTag);
        this.refreshId = refreshId;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap writableMap = new WritableNativeMap();
        if (refreshId != -1) {
            // The id is sent as a string, so 42 becomes "42", keeping every digit of longs beyond
            // a JS number's exact range.
            writableMap.putString("refreshId", String.valueOf(refreshId));
        }
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), writableMap);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
