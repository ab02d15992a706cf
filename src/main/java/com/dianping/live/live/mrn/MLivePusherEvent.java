/*
 * Carries one pusher event to the JavaScript side of a React Native view. obtain creates a fresh
 * event and binds it to the view tag through init. dispatch then sends the JS name taken from the
 * event type, together with the optional payload.
 */
package com.dianping.live.live.mrn;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.Event;
import com.meituan.android.paladin.b;

public class MLivePusherEvent extends Event<MLivePusherEvent> {
    private MLivePusherEventType eventType;
    private WritableMap extraData;

    static {
        b.a("4f8e06b86e699fcda2dc382fb841bb7e");
    }

    private MLivePusherEvent(final MLivePusherEventType eventType, final WritableMap extraData) {
        super();
        // A null type falls back to STATE_ERROR, so getEventName always has a type to ask for its
        // name.
        this.eventType = eventType == null? MLivePusherEventType.STATE_ERROR : eventType;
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

    static MLivePusherEvent obtain(int viewTag, MLivePusherEventType eventType, @Nullable WritableMap extraData) {
        MLivePusherEvent event = new MLivePusherEvent(eventType, extraData);
        event.init(viewTag);
        return event;
    }
}
