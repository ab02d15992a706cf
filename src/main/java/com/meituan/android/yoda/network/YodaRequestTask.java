/*
 * Defers a fragment request as a Runnable. create() stores the client, url, type, request code,
 * method, JSON body, params and listener, and run() forwards them unchanged to
 * YodaNetworkClient.requestFragment on whatever thread runs the task.
 */
package com.meituan.android.yoda.network;

import com.meituan.android.yoda.interfaces.FragmentSwitchListener;

import java.util.HashMap;

final class YodaRequestTask implements Runnable {

    private final YodaNetworkClient network;
    private final String url;
    private final int type;
    private final String requestCode;

    private final String bodyJson;
    private final String method;
    private final HashMap params;

    private final FragmentSwitchListener listener;

    private YodaRequestTask(YodaNetworkClient network, String url, int type, String requestCode, String method, String bodyJson, HashMap params, FragmentSwitchListener listener) {
        this.network = network;
        this.url = url;
        this.type = type;
        this.requestCode = requestCode;
        this.method = method;
        this.bodyJson = bodyJson;
        this.params = params;
        this.listener = listener;
    }

    public static Runnable create(YodaNetworkClient network, String url, int type, String requestCode, String method, String bodyJson, HashMap params, FragmentSwitchListener listener) {
        return new YodaRequestTask(network, url, type, requestCode, method, bodyJson, params, listener);
    }

    @Override
    public void run() {
        // All the work and error reporting happen inside requestFragment. run() adds no handling
        // of its own, so an exception from that call reaches the executing thread.
        network.requestFragment(url, type, requestCode, method, bodyJson, params, listener);
    }
}
