/*
 * Wraps a file upload as a Runnable that can be handed to an executor or thread. create() stores
 * every argument in final fields, and run() passes them in the same order to
 * YodaNetworkClient.uploadFile. That method does the actual work and reports through the
 * FragmentSwitchListener.
 */
package com.meituan.android.yoda.network;

import com.meituan.android.yoda.interfaces.FragmentSwitchListener;

import java.io.File;
import java.util.HashMap;

final class YodaFileRequestTask implements Runnable {

    private final YodaNetworkClient network;
    private final String url;
    private final int type;
    private final String requestCode;

    private final String bodyJson;
    private final String method;
    private final HashMap params;

    private final File file;
    private final String fileVerifyType;

    private final FragmentSwitchListener listener;

    private YodaFileRequestTask(YodaNetworkClient network, String url, int type, String requestCode, String method, String bodyJson, File file, String fileVerifyType, HashMap params, FragmentSwitchListener listener) {
        this.network = network;
        this.url = url;
        this.type = type;
        this.requestCode = requestCode;
        this.method = method;
        this.bodyJson = bodyJson;
        this.file = file;
        this.fileVerifyType = fileVerifyType;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Returns the task typed only as Runnable, so callers can schedule it but not read its fields.
     * Nothing is checked or copied, so the params map and file are the caller's own objects.
     */
    public static Runnable create(YodaNetworkClient network, String url, int type, String requestCode, String method, String bodyJson, File file, String fileVerifyType, HashMap params, FragmentSwitchListener listener) {
        return new YodaFileRequestTask(network, url, type, requestCode, method, bodyJson, file, fileVerifyType, params, listener);
    }

    @Override
    public void run() {
        network.uploadFile(url, type, requestCode, method, bodyJson, file, fileVerifyType, params, listener);
    }
}
