/*
 * Tells JavaScript through onNeedLoadMore that the view with the given tag wants more content. The
 * event carries no data, so dispatch always sends a null payload.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class NeedLoadMoreEvent extends Event<NeedLoadMoreEvent> {
    static {
        com.meituan.android.paladin.b.a("68548638be503c6121cde3a4a127d2f1");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public NeedLoadMoreEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
    }

    @Override
    public String getEventName() {
        return "onNeedLoadMore";
    }
}
