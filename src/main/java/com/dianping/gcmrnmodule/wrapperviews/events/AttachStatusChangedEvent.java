/*
 * Sends onAttachStatusChanged for a view. It inherits from JsonViewEvent the conversion of the
 * given JSON into the event payload at dispatch time.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

/**
 * 贴边事件
 */
public class AttachStatusChangedEvent extends JsonViewEvent {
    static {
        com.meituan.android.paladin.b.a("c270ab34aab7588c0b8ebdfe81828da5");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public AttachStatusChangedEvent(int viewTag, JSONObject json) {
        super(viewTag, json);
    }

    @Override
    public String getEventName() {
        return "onAttachStatusChanged";
    }
}
