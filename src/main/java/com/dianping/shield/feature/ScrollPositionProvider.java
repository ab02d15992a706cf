package com.dianping.shield.feature;

/** A page container that tells how far its page is scrolled, in pixels from its top. */
public interface ScrollPositionProvider {
    int getScrollPosition();
}
