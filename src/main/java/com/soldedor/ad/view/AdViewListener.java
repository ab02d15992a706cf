/*
 * Callbacks for when an ad view is attached or detached.
 */
package com.soldedor.ad.view;

public interface AdViewListener {
    void onViewAttached(AdView view);

    void onViewDetached(AdView view);
}
