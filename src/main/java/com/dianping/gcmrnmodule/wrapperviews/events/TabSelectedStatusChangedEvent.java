/*
 * Sends onTabSelectedStatusChanged for a view. Its JSON payload is converted into a React map by
 * the dispatch inherited from JsonViewEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

/**
 * TabBar被选中事件
 */
public class TabSelectedStatusChangedEvent extends JsonViewEvent {
    static {
        com.meituan.android.paladin.b.a("0f3319acd69bda0e140a1f22efbe4a5d");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public TabSelectedStatusChangedEvent(int viewTag, JSONObject json) {
        super(viewTag, json);
    }

    @Override
    public String getEventName() {
        return "onTabSelectedStatusChanged";
    }
}
