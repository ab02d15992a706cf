package com.dianping.shield.entity;

/**
 * How much of a cell must be on screen before it counts as exposed: any pixel, half of it, or all.
 */
public enum ExposeScope {
    PX, HALF, COMPLETE
}
