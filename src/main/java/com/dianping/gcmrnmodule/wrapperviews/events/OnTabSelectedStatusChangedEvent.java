/*
 * Reports a tab's selection status to React Native as the "onTabSelectedStatusChanged" view event,
 * with BaseEvent handling the JSON payload.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnTabSelectedStatusChangedEvent extends BaseEvent {
    public static final String EVENT_NAME = "onTabSelectedStatusChanged";

    static {
        b.a("0f3319acd69bda0e140a1f22efbe4a5d");
    }

    public OnTabSelectedStatusChangedEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag, jsonObject);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
