/*
 * Sends the "onPageDisappear" view event to React Native carrying no data; dispatch always passes
 * a null map, matching OnPageAppearEvent but under a different name.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.Event;
import com.meituan.android.paladin.b;

public class OnPageDisappearEvent extends Event<OnPageDisappearEvent> {

    public static final String EVENT_NAME = "onPageDisappear";

    static {
        b.a("7d36d0d5440ff0c514e5fab81ddded75");
    }

    public OnPageDisappearEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
