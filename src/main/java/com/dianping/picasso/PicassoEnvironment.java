package com.dianping.picasso;

import android.content.Context;

/**
 * Picasso's environment for the app it runs in: the app's context and the app id its monitors
 * report under (0 until the host sets it), whether it is a debug build and the device's union id.
 */
public class PicassoEnvironment {

    public static Context globalContext;

    private static PicassoEnvironment environment;

    public int appID;

    public boolean isDebug;

    public String unionId;

    /** The one environment; the first context given becomes the global one when none is set. */
    public static synchronized PicassoEnvironment getPicassoEnvironment(Context context) {
        if (globalContext == null && context != null) {
            globalContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (environment == null) {
            environment = new PicassoEnvironment();
        }
        return environment;
    }
}
