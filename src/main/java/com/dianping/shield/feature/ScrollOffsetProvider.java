package com.dianping.shield.feature;

/**
 * A page container that tells how far its content has scrolled (the MRN module page's anchors
 * compare it with their positions).
 */
public interface ScrollOffsetProvider {
    /** Pixels the content has scrolled from its top. */
    int currentOffset();
}
