/*
 * Sends a JSON payload as the "onContextualActionEvent" view event; BaseEvent does the JSON-to-map
 * conversion and the dispatch.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnContextualActionEvent extends BaseEvent {

    public static final String EVENT_NAME = "onContextualActionEvent";

    static {
        b.a("acdee1c98fd3b35ae66f0c74c4a2a16d");
    }

    public OnContextualActionEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag, jsonObject);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
