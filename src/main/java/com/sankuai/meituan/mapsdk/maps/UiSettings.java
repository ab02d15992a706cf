/*
 * A plain holder of the map's control and gesture flags plus a logo position. Each setter stores
 * its value unchecked and each getter returns it. By default the scale and zoom controls and all
 * four gesture kinds (zoom, scroll, rotate, tilt) are on. The compass, the my-location button and
 * scaling around the map centre start off, and the logo position starts at 0.
 */
package com.sankuai.meituan.mapsdk.maps;

/**
 * Which of the map's controls show and which gestures it takes; kept as set.
 */
public final class UiSettings {
    /**
     * These six flags start true, so a new map shows its scale and zoom controls and takes every
     * gesture until a setter turns one off.
     */
    private boolean scaleControlsEnabled = true;
    private boolean zoomControlsEnabled = true;
    /**
     * The compass and the my-location button start false and stay hidden unless set.
     */
    private boolean compassEnabled;
    private boolean myLocationButtonEnabled;
    private boolean zoomGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    /**
     * Starts false. Only the flag is kept here; nothing in this class acts on it.
     */
    private boolean gestureScaleByMapCenter;
    /**
     * Defaults to 0. Any int is accepted and stored as given, with no range check.
     */
    private int logoPosition;

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public boolean isScaleControlsEnabled() {
        return scaleControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public void setGestureScaleByMapCenter(boolean byCenter) {
        gestureScaleByMapCenter = byCenter;
    }

    public boolean isGestureScaleByMapCenter() {
        return gestureScaleByMapCenter;
    }

    /**
     * The value is stored as passed, and getLogoPosition returns it unchanged.
     */
    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public int getLogoPosition() {
        return logoPosition;
    }
}
