package com.dianping.shield.node.adapter.hotzone;

/**
 * Where a cell lies against a hot zone of the page, by its top and its bottom edge in turn: above
 * the zone (US), between its edges (BT) or below it (BE). US_BE is a cell that spans the whole zone.
 */
public enum HotZoneLocation {
    US_US, US_BT, US_BE, BT_BT, BT_BE, BE_BE;

    /** The direction a hot zone is scrolled along (callers name the horizontal one). */
    public enum ScrollOrientation {
        HORIZONTAL
    }
}
