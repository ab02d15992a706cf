/*
 * Emits onPageAppear for the given view tag. The event holds no state beyond the tag set by the
 * constructor, so dispatch always passes a null payload to the emitter.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * PageAppear Event
 */
public class PageAppearEvent extends Event<PageAppearEvent> {

    static {
        com.meituan.android.paladin.b.a("27bf0943aade07ff08dbaf7784d941b3");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public PageAppearEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
    }

    @Override
    public String getEventName() {
        return "onPageAppear";
    }
}
