/*
 * Empty-payload event telling JavaScript that the camera failed or a permission was denied; its
 * name matches the onBindError registration that MCReactVideoRecordViewManager exports.
 */
package com.meituan.doraemon.api.media.camera;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.paladin.PaladinResources;

class OnCameraErrorEvent extends Event<OnCameraErrorEvent> {
    public static final String EVENT_NAME = "onBindError";

    static {
        PaladinResources.register("e468d7ac4315fc58918aabae4d15f428");
    }

    OnCameraErrorEvent(int viewTag) {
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
