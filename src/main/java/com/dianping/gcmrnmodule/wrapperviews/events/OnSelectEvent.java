/*
 * Sends a selection payload to React Native as the "onSelect" view event via BaseEvent's JSON
 * conversion and dispatch.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnSelectEvent extends BaseEvent {

    public static final String EVENT_NAME = "onSelect";

    static {
        b.a("3d0d59a925012c193d3db912d2500020");
    }

    public OnSelectEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag, jsonObject);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
