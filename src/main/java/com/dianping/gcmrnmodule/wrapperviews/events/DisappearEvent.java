/*
 * Sends onDisappear with the same payload handling as AppearEvent. The body is null when no JSON
 * is given, and the converted JSON otherwise.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

/**
 * 消失事件
 */
public class DisappearEvent extends AppearEvent {
    static {
        com.meituan.android.paladin.b.a("9b7761c711961ce0aaf8c233cf24dafa");
    }

    public DisappearEvent(int viewTag) {
        super(viewTag);
    }

    public DisappearEvent(int viewTag, JSONObject json) {
        super(viewTag, json);
    }

    @Override
    public String getEventName() {
        return "onDisappear";
    }
}
