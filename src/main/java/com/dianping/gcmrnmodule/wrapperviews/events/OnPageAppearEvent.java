/*
 * Sends the "onPageAppear" view event to React Native with no data; dispatch always passes a null
 * map, so handlers receive no event payload from this class.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.Event;
import com.meituan.android.paladin.b;

public class OnPageAppearEvent extends Event<OnPageAppearEvent> {

    public static final String EVENT_NAME = "onPageAppear";

    static {
        b.a("27bf0943aade07ff08dbaf7784d941b3");
    }

    public OnPageAppearEvent(int viewTag) {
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
