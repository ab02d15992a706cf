package com.soldedor.ad.view;

/**
 * Told when an ad view has nothing to show (no ad data, or its page did not load in time).
 */
public interface AdViewDetachedListener {
    void onViewDetached(IAdView view);
}
