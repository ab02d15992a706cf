package com.soldedor.ad.view;

import android.view.View;

/**
 * An ad view whose host is told, through its listener, when the ad goes away (no ad, or the page
 * timed out); the host asks it whether its content is in place and for its Android View.
 */
public interface IAdView {
    void setListener(AdViewDetachedListener listener);

    boolean isLoaded();

    View getView();
}
