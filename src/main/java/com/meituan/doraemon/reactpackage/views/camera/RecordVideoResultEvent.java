/*
 * Event sent as onVideoRecordResult for the camera container's view tag. It puts the given path
 * under the key tempImagePath, or an explicit null, into the object from
 * com.facebook.react.bridge.b.b() before sending it.
 */
package com.meituan.doraemon.reactpackage.views.camera;

import com.facebook.react.bridge.al;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.b;

class RecordVideoResultEvent extends b {
    public static final String EVENT_NAME = "onVideoRecordResult";

    static {
        com.meituan.android.paladin.b.a("659d062663120ee181e8d5be8e068a10");
    }

    protected String path;

    public RecordVideoResultEvent(int viewTag, String path) {
        super(viewTag);
        this.path = path;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        al event = com.facebook.react.bridge.b.b();
        // A null path becomes an explicit null entry, so the key is always present for script.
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
