/*
 * Process-wide factory for HttpService implementations, reached through a lazily created
 * singleton; each create or wrap call returns a new service object.
 */
package com.soldedor.ad.network;

import android.content.Context;

public class NetworkEngine {
    private static String TAG = "MidasHttpEngine";

    private NetworkEngine() {
    }

    public static NetworkEngine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public HttpService createOkHttpService(Context context) {
        return new OkHttpNetwork(context);
    }

    public HttpService wrap(HttpService delegate) {
        return new ProxyHttpService(delegate);
    }

    public HttpService createContextService(Context context) {
        return new ContextHttpService(context);
    }

    /**
     * The JVM initialises this holder on the first getInstance call, so creation is lazy and
     * thread-safe without locking.
     */
    static class SingletonHolder {
        private static NetworkEngine INSTANCE = new NetworkEngine();
    }
}
