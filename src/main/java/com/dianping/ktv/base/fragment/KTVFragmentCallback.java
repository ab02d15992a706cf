/*
 * Two hooks, onShow and onHide, for show and hide events.
 */
package com.dianping.ktv.base.fragment;

public interface KTVFragmentCallback {
    void onShow();

    void onHide();
}
