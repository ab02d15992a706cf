/*
 * Event sent as onBindError for the camera container's view tag, carrying the object from
 * com.facebook.react.bridge.b.b() with nothing added; emitted on camera errors and on denied photo
 * or record permissions.
 */
package com.meituan.doraemon.reactpackage.views.camera;

import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.b;

class OnCameraErrorEvent extends b {
    public static final String EVENT_NAME = "onBindError";

    static {
        com.meituan.android.paladin.b.a("45ab8b0c2f744df77d82b2cba7b66a4d");
    }

    OnCameraErrorEvent(int viewTag) {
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
