/*
 * Sends a taken photo's file path from native code to the JS view given by viewTag. dispatch puts
 * the path under the key tempImagePath, or a JS null there when the path is null, and emits it
 * under onTakePhotoResult.
 */
package com.meituan.doraemon.api.media.camera;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * A taken photo's file (or null when taking it failed), sent to JS as onTakePhotoResult.
 */
class TakeCameraResultEvent extends Event<TakeCameraResultEvent> {

    public static final String EVENT_NAME = "onTakePhotoResult";

    protected String path;

    TakeCameraResultEvent(int viewTag, String path) {
        super(viewTag);
        this.path = path;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap event = Arguments.createMap();
        // A null path is written as an explicit null so JS still receives the key.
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
