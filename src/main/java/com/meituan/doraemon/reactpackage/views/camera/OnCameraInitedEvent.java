/*
 * Event sent as onBindInitDone for the camera container's view tag, carrying the object from
 * com.facebook.react.bridge.b.b() with nothing added; emitted whenever the camera view reports
 * initialization, whether it succeeded or not.
 */
package com.meituan.doraemon.reactpackage.views.camera;

import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.b;

class OnCameraInitedEvent extends b {
    public static final String EVENT_NAME = "onBindInitDone";

    static {
        com.meituan.android.paladin.b.a("de436c2840feeaba936cca1ca213c195");
    }
    OnCameraInitedEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), com.facebook.react.bridge.b.b());
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
