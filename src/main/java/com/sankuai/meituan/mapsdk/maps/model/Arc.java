/*
 * Keeps the options it was made with and a removed flag. remove only sets the flag, and nothing
 * clears it.
 */
package com.sankuai.meituan.mapsdk.maps.model;

/**
 * An arc on the map, until removed.
 */
public final class Arc {
    private final ArcOptions options;
    private boolean removed;

    public Arc(ArcOptions options) {
        this.options = options;
    }

    public ArcOptions getOptions() {
        return options;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
