/*
 * Sends onDismiss for a view. The inherited JsonViewEvent dispatch converts the given JSON into
 * the payload.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class DismissEvent extends JsonViewEvent {
    static {
        com.meituan.android.paladin.b.a("2f524905653f4002f92467a50bd1c52f");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public DismissEvent(int viewTag, JSONObject json) {
        super(viewTag, json);
    }

    @Override
    public String getEventName() {
        return "onDismiss";
    }
}
