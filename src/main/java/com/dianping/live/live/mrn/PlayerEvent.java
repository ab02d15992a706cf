/*
 * Turns a player event type and an optional payload into a React Native UI event for one view.
 * create builds the event and binds it to the view id through init; dispatch then emits it under
 * the type's JS event name with that view tag.
 */
package com.dianping.live.live.mrn;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PlayerEvent extends Event<PlayerEvent> {
    static {
        com.meituan.android.paladin.b.a("ef8c118d36057e6829f7e02aa4aac1e9");
    }

    private MLivePlayerEventType eventType;
    private WritableMap payload;

    private PlayerEvent(MLivePlayerEventType eventType, WritableMap payload) {
        super();
        // A null type falls back to STATE_ERROR, so getEventName never dereferences null.
        this.eventType = eventType == null ? MLivePlayerEventType.STATE_ERROR : eventType;
        this.payload = payload;
    }

    @Override
    public String getEventName() {
        return eventType.getJSEventName();
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // payload may be null and is passed on as is.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), payload);
    }


    static PlayerEvent create(int viewId, MLivePlayerEventType eventType, @Nullable WritableMap payload){
        PlayerEvent event = new PlayerEvent(eventType, payload);
        event.init(viewId);
        return event;
    }
}
