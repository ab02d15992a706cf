/*
 * Event sent as onBindStop for the camera container's view tag, carrying the object from
 * com.facebook.react.bridge.b.b() with nothing added; emitted when the camera view reports that
 * the camera stopped.
 */
package com.meituan.doraemon.reactpackage.views.camera;

import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.b;

class OnCameraStopEvent extends b {
    public static final String EVENT_NAME = "onBindStop";

    static {
        com.meituan.android.paladin.b.a("530c156d9eb2355d981788bb7ea0c734");
    }

    OnCameraStopEvent(int viewTag) {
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
