/*
 * Emits onRetryForLoadingFail for the given view tag. The event carries no data, so dispatch
 * always passes a null payload to the emitter, and the only state it holds is the tag set by the
 * constructor.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * RetryForLoadingFail Event
 */
public class RetryForLoadingFailEvent extends Event<RetryForLoadingFailEvent> {

    static {
        com.meituan.android.paladin.b.a("b3952800058c8b5ec2ba7d0aac545d99");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public RetryForLoadingFailEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
    }

    @Override
    public String getEventName() {
        return "onRetryForLoadingFail";
    }
}
