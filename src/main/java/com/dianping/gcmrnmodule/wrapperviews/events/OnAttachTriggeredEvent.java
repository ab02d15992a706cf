/*
 * Reports an attach trigger to React Native as the "onAttachTriggered" view event, with BaseEvent
 * handling JSON conversion and dispatch.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnAttachTriggeredEvent extends BaseEvent {
    public static final String EVENT_NAME = "onAttachTriggered";

    static {
        b.a("e5e4142da2315609967b5a2245e23503");
    }

    public OnAttachTriggeredEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag, jsonObject);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
