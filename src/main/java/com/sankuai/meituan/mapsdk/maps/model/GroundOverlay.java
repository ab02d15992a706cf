/*
 * Keeps the options a ground overlay was made from and a removed flag; remove only sets the flag,
 * which isRemoved then reports, and nothing ever clears it.
 */
package com.sankuai.meituan.mapsdk.maps.model;

/**
 * A ground overlay on the map, until removed.
 */
public final class GroundOverlay {
    private final GroundOverlayOptions options;
    private boolean removed;

    public GroundOverlay(GroundOverlayOptions options) {
        this.options = options;
    }

    public GroundOverlayOptions getOptions() {
        return options;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
