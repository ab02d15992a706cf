/*
 * Declares one callback, onClosedClick, which receives the banner View.
 */
package com.dianping.merchant.home.hinterface;

import android.view.View;

public interface AdBannerClosedListener {
    void onClosedClick(View adBanner);
}
