package com.soldedor.ad.view;

/**
 * Gives an ad view the vertical offset, in pixels, of the scrolling container it sits in; a
 * negative offset means none is known.
 */
public interface ScreenInfoProvider {
    int getScreenOffset();
}
