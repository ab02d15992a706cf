/*
 * Emits onRefresh for a view, optionally carrying a refresh id as a string. The payload is always
 * a map, and it is empty when no id was given.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * 刷新事件
 */
public class RefreshEvent extends Event<RefreshEvent> {
    /**
     * -1 means no id. An explicit id of -1 therefore looks the same as none and is also left out
     * of the payload.
     */
    private long refreshId =-1;

    static {
        com.meituan.android.paladin.b.a("c5c3c374d45c01866f197d5d4bc7c716");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public RefreshEvent(int viewTag) {
        super(viewTag);
    }

    public RefreshEvent(int viewTag, long refreshId) {
        super(viewTag);
        this.refreshId = refreshId;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap map = new WritableNativeMap();
        if (refreshId != -1) {
            // Sent as a string, so 42 becomes "42". This keeps every digit of long values larger
            // than a JavaScript number can hold exactly.
            map.putString("refreshId", String.valueOf(refreshId));
        }
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), map);
    }

    @Override
    public String getEventName() {
        return "onRefresh";
    }
}
