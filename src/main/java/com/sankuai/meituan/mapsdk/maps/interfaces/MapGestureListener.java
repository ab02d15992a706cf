package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * Told of the user's gestures on the map; each answer says whether the gesture was consumed.
 */
public interface MapGestureListener {
    boolean onDown(float x, float y);

    boolean onFling(float velocityX, float velocityY);

    boolean onScroll(float distanceX, float distanceY);

    boolean onSingleTap(float x, float y);

    boolean onDoubleTap(float x, float y);

    boolean onLongPress(float x, float y);

    boolean onUp(float x, float y);
}
