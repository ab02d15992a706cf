/*
 * Emits onPageDisappear for the given view tag. The event holds no state beyond the tag set by the
 * constructor, so dispatch always passes a null payload to the emitter.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * PageDisappear Event
 */
public class PageDisappearEvent extends Event<PageDisappearEvent> {

    static {
        com.meituan.android.paladin.b.a("7d36d0d5440ff0c514e5fab81ddded75");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public PageDisappearEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
    }

    @Override
    public String getEventName() {
        return "onPageDisappear";
    }
}
