package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * A source of locations for the map (the short name its callers use), with its listener
 * {@link a}.
 */
public interface q {
    interface a {
    }
}
