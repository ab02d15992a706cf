package com.sankuai.meituan.android.knb;

import android.app.Activity;

/**
 * The screen a page made before it (a preloaded page) is attached to.
 */
final class ActivityWrapper {
    final Activity activity;

    ActivityWrapper(Activity activity) {
        this.activity = activity;
    }
}
