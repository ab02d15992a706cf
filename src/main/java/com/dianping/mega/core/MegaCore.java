package com.dianping.mega.core;

import android.content.Context;

/**
 * The package-download core (PkgLoader) under the name its callers start it by: keeps the
 * application context, which the loader reads to tell whether the device is on Wi-Fi. Mega, the
 * older entry, also starts the Starman engine.
 */
public class MegaCore {

    public static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
