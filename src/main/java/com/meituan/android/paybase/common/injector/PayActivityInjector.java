package com.meituan.android.paybase.common.injector;

import android.app.Activity;

import com.meituan.android.paybase.config.PayConfig;

/**
 * Where a pay page is handed to what the host injects into pay pages when they are created. The
 * app registers nothing to inject, so a page is left as it is; its application is kept for the
 * pay base's parts made without a page (PayConfig).
 */
public final class PayActivityInjector {

    private PayActivityInjector() {
    }

    public static void inject(Activity activity) {
        PayConfig.getInstance().setApplicationContext(activity.getApplicationContext());
    }
}
