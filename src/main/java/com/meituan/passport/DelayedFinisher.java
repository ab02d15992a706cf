package com.meituan.passport;

import android.app.Activity;

/**
 * Finishes a passport screen when it runs (BaseActivity.finishDelay posts it).
 */
final class DelayedFinisher implements Runnable {

    private final Activity activity;

    private DelayedFinisher(Activity activity) {
        this.activity = activity;
    }

    static Runnable create(Activity activity) {
        return new DelayedFinisher(activity);
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
