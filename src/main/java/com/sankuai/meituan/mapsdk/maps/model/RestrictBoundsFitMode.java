package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How a restricted area is fitted to the view: across its width or its height.
 */
public enum RestrictBoundsFitMode {
    FIT_WIDTH,
    FIT_HEIGHT
}
