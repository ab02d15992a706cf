package com.meituan.android.common.locate;

import android.content.Context;

/**
 * Stand-in for the maker's location SDK (absent here): the locator behind the loaders. The SDK's
 * own network positioning (auth key, business type, server) is not reproduced; the stand-in reads
 * the device's location providers, as the app's location service does.
 */
public class MasterLocator {
    final Context context;
    final String authKey;
    final int bizType;

    MasterLocator(Context context, String authKey, int bizType) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.authKey = authKey;
        this.bizType = bizType;
    }
}
