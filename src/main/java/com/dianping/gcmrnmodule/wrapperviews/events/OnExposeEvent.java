/*
 * Sends a JSON payload to React Native as the "onExpose" view event, relying on BaseEvent to
 * convert and dispatch it.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnExposeEvent extends BaseEvent {

    public static final String EVENT_NAME = "onExpose";

    static {
        b.a("91a9873b8f75a6bb9e8249cf2e16cb1b");
    }

    public OnExposeEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag, jsonObject);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
