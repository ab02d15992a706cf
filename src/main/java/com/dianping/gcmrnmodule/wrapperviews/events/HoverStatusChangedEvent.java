/*
 * Sends onHoverStatusChanged for a view. The given JSON becomes the event payload through the
 * dispatch inherited from JsonViewEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

/**
 * 悬浮状态变化事件
 */
public class HoverStatusChangedEvent extends JsonViewEvent {
    static {
        com.meituan.android.paladin.b.a("220b3ae98d7d5204638ee594a3e18082");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public HoverStatusChangedEvent(int viewTag, JSONObject json) {
        super(viewTag, json);
    }

    @Override
    public String getEventName() {
        return "onHoverStatusChanged";
    }
}
