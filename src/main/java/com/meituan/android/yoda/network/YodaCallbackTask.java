/*
 * Wraps a deferred callback request as a Runnable. The static factory captures the network client,
 * url, request code and listener, and run() passes them unchanged to
 * YodaNetworkClient.sendCallback, so the call happens on whatever thread executes the task.
 */
package com.meituan.android.yoda.network;

import com.meituan.android.yoda.interfaces.RequestCallback;

final class YodaCallbackTask implements Runnable {

    private final YodaNetworkClient network;
    private final String url;
    private final String requestCode;
    private final RequestCallback listener;

    private YodaCallbackTask(YodaNetworkClient network, String url, String requestCode, RequestCallback listener) {
        this.network = network;
        this.url = url;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public static Runnable create(YodaNetworkClient network, String url, String requestCode, RequestCallback listener) {
        return new YodaCallbackTask(network, url, requestCode, listener);
    }

    @Override
    public void run() {
        network.sendCallback(url, requestCode, listener);
    }

}
