/*
 * Sends a JSON payload to React Native as the "onTapMask" view event, using BaseEvent for
 * conversion and dispatch.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnTapMaskEvent extends BaseEvent {

    public static final String EVENT_NAME = "onTapMask";

    static {
        b.a("4f4baa3f52a078796ab18576a8dd9b34");
    }

    public OnTapMaskEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag, jsonObject);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
