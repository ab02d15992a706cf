/*
 * Sends onContextualActionEvent for a view. Its JSON payload is converted and emitted by the
 * inherited JsonViewEvent dispatch.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class ContextualActionEvent extends JsonViewEvent {
    static {
        com.meituan.android.paladin.b.a("acdee1c98fd3b35ae66f0c74c4a2a16d");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public ContextualActionEvent(int viewTag, JSONObject json) {
        super(viewTag, json);
    }

    @Override
    public String getEventName() {
        return "onContextualActionEvent";
    }
}
