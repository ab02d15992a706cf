package com.sankuai.meituan.mapsdk.overlay;

import com.sankuai.meituan.mapsdk.maps.MTMap;

/**
 * A React Native child of the RN map view that draws itself on the map: the view adds it when the
 * child is attached and removes it when the child goes.
 */
public interface MapOverlay {
    void addToMap(MTMap map);

    void removeFromMap();
}
