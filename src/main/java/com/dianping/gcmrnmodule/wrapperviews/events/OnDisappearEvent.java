/*
 * Reuses OnAppearEvent's dispatch, with or without a JSON payload, but is sent as "onDisappear"
 * because getEventName is overridden here.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnDisappearEvent extends OnAppearEvent {

    public static final String EVENT_NAME = "onDisappear";

    static {
        b.a("9b7761c711961ce0aaf8c233cf24dafa");
    }

    public OnDisappearEvent(int viewTag) {
        super(viewTag);
    }

    public OnDisappearEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag, jsonObject);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
