/*
 * Carries one integer, the distance from the end, from a native list view to JavaScript. The
 * constructor binds the event to a view tag, and when the event dispatcher calls dispatch, the
 * value is packed into a map under "distanceFromEnd" and sent under the event name "onEndReached".
 */
package com.meituan.android.mrn.component.list.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.paladin.PaladinResources;

public class OnEndReachedEvent extends Event<OnEndReachedEvent> {

    static {
        PaladinResources.register("d0142b2404e36bdcd4996f054e6841e4");
    }

    private int mDistanceFromEnd = 0;

    public OnEndReachedEvent(int viewId, int distanceFromEnd) {
        super(viewId);
        mDistanceFromEnd = distanceFromEnd;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The view tag, the name and the payload must match what the JavaScript list listens for,
        // or the callback never fires.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("distanceFromEnd", mDistanceFromEnd);
        return eventData;
    }

    @Override
    public String getEventName() {
        return "onEndReached";
    }
}
