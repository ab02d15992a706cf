/*
 * React Native event that carries a live player state change to JavaScript. obtain builds it for a
 * view id, and dispatch sends the type's JS event name with the optional payload.
 */
package com.dianping.live.live.mrn;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.Event;
import com.meituan.android.paladin.b;

public class MLivePlayerEvent extends Event<MLivePlayerEvent> {

    private MLivePlayerEventType eventType;

    @Nullable
    private WritableMap extraData;

    static {
        b.a("ef8c118d36057e6829f7e02aa4aac1e9");
    }

    /**
     * A null type becomes STATE_ERROR, so getEventName never dereferences null.
     */
    private MLivePlayerEvent(MLivePlayerEventType videoEventType, @Nullable WritableMap extraData) {
        if (videoEventType == null) {
            videoEventType = MLivePlayerEventType.STATE_ERROR;
        }
        this.eventType = videoEventType;
        this.extraData = extraData;
    }

    @Override
    public String getEventName() {
        return eventType.getJSEventName();
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), extraData);
    }

    /**
     * Creates a new event on each call; init(viewId) sets the tag that dispatch reads through
     * getViewTag.
     */
    static MLivePlayerEvent obtain(int viewId, MLivePlayerEventType eventType, @Nullable WritableMap extraData) {
        MLivePlayerEvent event = new MLivePlayerEvent(eventType, extraData);
        event.init(viewId);
        return event;
    }
}
