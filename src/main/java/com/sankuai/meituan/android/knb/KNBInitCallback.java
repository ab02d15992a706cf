package com.sankuai.meituan.android.knb;

import android.app.Activity;

/**
 * Sets the web container up the first time a screen needs it.
 */
public interface KNBInitCallback {
    void init(Activity activity);
}
