/*
 * Sends onSelect for a view. The given JSON is converted into the payload by the inherited
 * JsonViewEvent dispatch.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

/**
 * 选中事件
 */
public class SelectEvent extends JsonViewEvent {
    static {
        com.meituan.android.paladin.b.a("3d0d59a925012c193d3db912d2500020");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public SelectEvent(int viewTag, JSONObject json) {
        super(viewTag, json);
    }

    @Override
    public String getEventName() {
        return "onSelect";
    }
}
