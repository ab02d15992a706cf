/*
 * Empty-payload event sent when the camera view reports that it stopped, under the onBindStop name
 * that MCReactVideoRecordViewManager exports as a direct event.
 */
package com.meituan.doraemon.api.media.camera;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.paladin.PaladinResources;

class OnCameraStopEvent extends Event<OnCameraStopEvent> {

    public static final String EVENT_NAME = "onBindStop";

    static {
        PaladinResources.register("deee82d3cb547f38b349db856a97d2a0");
    }

    OnCameraStopEvent(int viewTag) {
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
