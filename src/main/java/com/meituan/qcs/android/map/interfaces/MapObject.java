package com.meituan.qcs.android.map.interfaces;

/**
 * PolyLine, Circle, Polygon, etc.
 */
public interface MapObject extends ObjectGetter {

    /**
     * This is what MapListenerSet.clearListeners(true) calls on each registered object.
     */
    void clear();

}
