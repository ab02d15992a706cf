/*
 * Base for upload jobs run as a Runnable. Each job holds the LogRequest to send, plus the config
 * cache and dispatcher; these default to their shared instances. Subclasses call resolveHost to
 * fill the request's md5 and report failures through notifyError to the callback set by
 * setCallback.
 */
package com.dianping.networklog;

import android.text.TextUtils;

abstract class BaseUploadTask implements Runnable {
    protected TaskCallback callback;
    protected ConfigCache configCache;
    protected Dispatcher2 dispatcher;
    protected NetworkLog.Listener listener;
    protected LogRequest request;

    interface TaskCallback {
        void onErrorCode(int code);
    }

    public BaseUploadTask(LogRequest logRequest) {
        this(logRequest, ConfigCache.getInstance(), Dispatcher2.getInstance());
    }

    public BaseUploadTask(LogRequest logRequest, ConfigCache configCache, Dispatcher2 dispatcher) {
        this.request = logRequest;
        this.configCache = configCache;
        this.dispatcher = dispatcher;
    }

    protected void notifyError() {
        if (this.callback != null) {
            this.callback.onErrorCode(10002);
        }
    }

    void setListener(NetworkLog.Listener listener) {
        this.listener = listener;
    }

    void setCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    /**
     * Stores the file's MD5 on the request. It returns false, leaving md5 untouched, when no
     * digest could be computed.
     */
    protected boolean resolveHost(LogRequest logRequest) {
        String computeMd5 = FileUtils2.computeMd5(logRequest.filePath);
        if (TextUtils.isEmpty(computeMd5)) {
            return false;
        }
        logRequest.md5 = computeMd5;
        return true;
    }
}
