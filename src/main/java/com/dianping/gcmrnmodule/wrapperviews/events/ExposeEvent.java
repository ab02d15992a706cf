/*
 * Sends the onExpose event for a view. The payload comes from the given JSON, converted by the
 * inherited JsonViewEvent dispatch.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

/**
 * 曝光事件
 */
public class ExposeEvent extends JsonViewEvent {
    static {
        com.meituan.android.paladin.b.a("91a9873b8f75a6bb9e8249cf2e16cb1b");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public ExposeEvent(int viewTag, JSONObject json) {
        super(viewTag, json);
    }

    @Override
    public String getEventName() {
        return "onExpose";
    }
}
