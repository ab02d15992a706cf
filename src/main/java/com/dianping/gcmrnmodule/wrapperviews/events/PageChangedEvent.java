/*
 * Sends onPageChanged for a view. The inherited JsonViewEvent dispatch converts the given JSON
 * into the payload.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class PageChangedEvent extends JsonViewEvent {
    static {
        com.meituan.android.paladin.b.a("db18782796a23cdb80488f0fbe9a1345");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public PageChangedEvent(int viewTag, JSONObject json) {
        super(viewTag, json);
    }

    @Override
    public String getEventName() {
        return "onPageChanged";
    }
}
