/*
 * Sends a JSON payload to React Native as the "onDismiss" view event through BaseEvent's
 * conversion and dispatch.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnDismissEvent extends BaseEvent {
    public static final String EVENT_NAME = "onDismiss";

    static {
        b.a("2f524905653f4002f92467a50bd1c52f");
    }

    public OnDismissEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag, jsonObject);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
