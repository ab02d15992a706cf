/*
 * Sends a JSON payload to React Native as the "onAttachStatusChanged" view event, with conversion
 * and dispatch inherited from BaseEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnAttachStatusChangedEvent extends BaseEvent {
    public static final String EVENT_NAME = "onAttachStatusChanged";

    static {
        b.a("c270ab34aab7588c0b8ebdfe81828da5");
    }

    public OnAttachStatusChangedEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag, jsonObject);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
