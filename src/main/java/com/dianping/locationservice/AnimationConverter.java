package com.dianping.locationservice;

/**
 * Hears each change of state of the location manager.
 */
public interface AnimationConverter {
    void onLocationChanged(OverlayManager manager);
}
