package com.dianping.picasso;

import android.content.Context;

/**
 * Picasso's set-up by the host app: which app it runs in, whether that is a debug build, and the
 * device's union id, all kept in the PicassoEnvironment that the client and monitors read.
 */
public class PicassoManager {

    /** Whether pages measure their first-screen time (PicassoFSTService); off unless the host turns it on. */
    public static boolean enablePicassoFST;

    public static void setPicassoEnvironment(Context context, int appId, boolean debuggable) {
        setPicassoEnvironment(context, appId, debuggable, null);
    }

    public static void setPicassoEnvironment(Context context, int appId, boolean debuggable, String unionId) {
        PicassoEnvironment environment = PicassoEnvironment.getPicassoEnvironment(context);
        environment.appID = appId;
        environment.isDebug = debuggable;
        environment.unionId = unionId;
    }

    public static boolean isDebuggable() {
        return PicassoEnvironment.getPicassoEnvironment(null).isDebug;
    }

    /**
     * Connects live loading to the developer's server ("http://host[:port]", or a token for the
     * authenticated live-load server), whose pushed layout files then reach the pages.
     */
    public static void startDebugServiceDomain(String server) {
        com.dianping.picassocontroller.debug.DebugClient.getInstance().setServer(server);
        com.dianping.picassocontroller.debug.DebugClient.getInstance().connect();
    }

    /** Whether Picasso runs in a debug build (its debug tools and live load are on). */
    public static boolean isDebugMode() {
        return isDebuggable();
    }
}
