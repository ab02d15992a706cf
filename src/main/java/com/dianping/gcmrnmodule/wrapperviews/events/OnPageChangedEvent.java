/*
 * Sends a JSON payload to React Native as the "onPageChanged" view event, with BaseEvent
 * converting and dispatching it.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnPageChangedEvent extends BaseEvent {
    public static final String EVENT_NAME = "onPageChanged";

    static {
        b.a("db18782796a23cdb80488f0fbe9a1345");
    }

    public OnPageChangedEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag, jsonObject);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
