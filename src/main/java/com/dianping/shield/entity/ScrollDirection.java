package com.dianping.shield.entity;

/**
 * Which way the list moved when a cell or view appeared or disappeared. The OUT_ forms tell the
 * same for a container's inner items when the container itself came or went.
 */
public enum ScrollDirection {
    STATIC, UP, DOWN, LEFT, RIGHT, PAGE_BACK,
    OUT_STATIC, OUT_UP, OUT_DOWN, OUT_LEFT, OUT_RIGHT, OUT_PAGE_BACK;

    /** The OUT_ form of a direction; an OUT_ direction stays as it is. */
    public static ScrollDirection addOuterPrefix(ScrollDirection direction) {
        if (direction == null) {
            return null;
        }
        if (direction.name().startsWith("OUT_")) {
            return direction;
        }
        return valueOf("OUT_" + direction.name());
    }
}
