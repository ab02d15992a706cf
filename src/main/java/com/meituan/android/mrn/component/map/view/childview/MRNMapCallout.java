/*
 * A React Native view group serving as a map marker's callout. It reports presses to JavaScript as
 * an "onCalloutPress" event addressed to its own view id, and passes info-window refresh requests
 * up to the marker given through setParentMarker.
 */
package com.meituan.android.mrn.component.map.view.childview;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.paladin.PaladinResources;

public class MRNMapCallout extends ReactViewGroup {
    static {
        PaladinResources.record("1ec0b2d9d6f0e3a5750679a4f8e32b96");
    }

    public int width;
    public int height;
    private ThemedReactContext mContext;
    private MRNMarkerView mMarkerView;

    public MRNMapCallout(ThemedReactContext context) {
        super(context);
        this.mContext = context;
    }

    public void setParentMarker(MRNMarkerView markerView) {
        this.mMarkerView = markerView;
    }

    /**
     * Sends the press to JavaScript with no payload; the receiver is matched by this view's React
     * tag from getId().
     */
    public void onClick() {
        dispatchEvent("onCalloutPress", null);
    }

    private void dispatchEvent(String eventName, WritableMap event) {
        // Without a context no JS module can be reached, so the event is dropped silently.
        if (mContext == null) {
            return;
        }

        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                eventName,
                event);
    }

    public void tryRefreshInfoWindow() {
        // Does nothing until setParentMarker has supplied a marker.
        if (mMarkerView != null) {
            mMarkerView.tryRefreshInfoWindow();
        }
    }
}
