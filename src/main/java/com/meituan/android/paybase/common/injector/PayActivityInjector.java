package com.meituan.android.paybase.common.injector;

import android.app.Activity;

/**
 * Where a pay page is handed to what the host injects into pay pages when they are created. The
 * app registers nothing to inject, so a page is left as it is.
 */
public final class PayActivityInjector {

    private PayActivityInjector() {
    }

    public static void inject(Activity activity) {
    }
}
