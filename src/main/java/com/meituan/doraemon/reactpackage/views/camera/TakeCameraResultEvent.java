/*
 * Event sent as onTakePhotoResult for the camera container's view tag. It carries the captured
 * photo path under tempImagePath, or an explicit null when the capture failed or was cancelled.
 */
package com.meituan.doraemon.reactpackage.views.camera;

import com.facebook.react.bridge.al;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.b;

class TakeCameraResultEvent extends b {
    public static final String EVENT_NAME = "onTakePhotoResult";

    static {
        com.meituan.android.paladin.b.a("00075595590c0a0452e6740dd7007c38");
    }

    protected String path;

    public TakeCameraResultEvent(int viewTag, String path) {
        super(viewTag);
        this.path = path;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        al event = com.facebook.react.bridge.b.b();
        // Writing an explicit null keeps tempImagePath present even when there is no photo.
        if (path == null) {
            event.putNull("tempImagePath");
        } else {
            event.putString("tempImagePath", path);
        }
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
