/*
 * Keeps one map type for the whole process in an AtomicInteger. The value is seeded from
 * MapsInitializer.getMapType when the class is first loaded, and the static get and set methods
 * allow reads and writes from any thread.
 */
package com.sankuai.meituan.mapsdk.maps;

import com.meituan.android.paladin.PaladinResources;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * map type holder
 */
class MapTypeHolder {

    static {
        PaladinResources.register("c5bae70bfc1b80d73838ce10857c2a77");
    }

    private static AtomicInteger mapTypeRef = new AtomicInteger(MapsInitializer.getMapType());

    private MapTypeHolder() {
    }

    static int getMapType() {
        return mapTypeRef.get();
    }

    static void setMapType(int mapType) {
        mapTypeRef.set(mapType);
    }
}
