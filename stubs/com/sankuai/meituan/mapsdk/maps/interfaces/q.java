package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * Stand-in for the maker's map SDK (a map engine, absent here): a source of locations for the
 * map, with its listener {@link a}.
 */
public interface q {
    interface a {
    }
}
