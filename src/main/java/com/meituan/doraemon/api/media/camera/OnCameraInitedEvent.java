/*
 * Empty-payload event sent once the camera view reports it has initialised, under the
 * onBindInitDone name that MCReactVideoRecordViewManager registers; the init result flag is not
 * included.
 */
package com.meituan.doraemon.api.media.camera;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.paladin.PaladinResources;

class OnCameraInitedEvent extends Event<OnCameraInitedEvent> {

    public static final String EVENT_NAME = "onBindInitDone";

    static {
        PaladinResources.register("567132dc18afd663d941fd08848ce6ab");
    }

    OnCameraInitedEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The event goes to the container's view tag and carries an empty map.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

}
