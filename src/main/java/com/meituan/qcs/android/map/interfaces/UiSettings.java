package com.meituan.qcs.android.map.interfaces;

/**
 * The map's controls and gestures, as every engine adapter offers them; get() hands out the
 * engine's own settings object.
 */
public interface UiSettings extends ObjectGetter {
    void setScaleEnabled(boolean enabled);

    void setLogoPosition(int position);

    void setZoomGesturesEnabled(boolean enabled);

    void setScrollGesturesEnabled(boolean enabled);

    void setZoomControlsEnabled(boolean enabled);

    void setCompassEnabled(boolean enabled);

    void setMyLocationButtonEnabled(boolean enabled);

    void setRotateGesturesEnabled(boolean enabled);

    void setTiltGesturesEnabled(boolean enabled);

    void setGestureScaleByMapCenter(boolean gestureScaleByMapCenter);
}
