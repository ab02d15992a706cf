/*
 * Sends onTapMask for a view. The inherited JsonViewEvent dispatch converts the given JSON into
 * the event payload.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

/**
 * 点击遮罩
 */
public class TapMaskEvent extends JsonViewEvent {
    static {
        com.meituan.android.paladin.b.a("4f4baa3f52a078796ab18576a8dd9b34");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public TapMaskEvent(int viewTag, JSONObject json) {
        super(viewTag, json);
    }

    @Override
    public String getEventName() {
        return "onTapMask";
    }
}
