/*
 * Reports hover status to React Native as the "onHoverStatusChanged" view event, passing its JSON
 * payload through BaseEvent's conversion and dispatch.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnHoverStatusChangedEvent extends BaseEvent {
    public static final String EVENT_NAME = "onHoverStatusChanged";

    static {
        b.a("220b3ae98d7d5204638ee594a3e18082");
    }

    public OnHoverStatusChangedEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag, jsonObject);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
