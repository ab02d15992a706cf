/*
 * Sends onAttachTriggered for a view. The JSON-to-payload conversion at dispatch is inherited
 * unchanged from JsonViewEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class AttachTriggeredEvent extends JsonViewEvent {
    static {
        com.meituan.android.paladin.b.a("e5e4142da2315609967b5a2245e23503");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public AttachTriggeredEvent(int viewTag, JSONObject json) {
        super(viewTag, json);
    }

    @Override
    public String getEventName() {
        return "onAttachTriggered";
    }
}
