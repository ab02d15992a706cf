package com.meituan.uuid;

import android.content.Context;

/**
 * Small helpers of the uuid provider.
 */
public class UUIDUtils {

    private UUIDUtils() {
    }

    /**
     * The application context, so nothing the provider keeps holds on to a component.
     */
    public static Context getAppContext(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
