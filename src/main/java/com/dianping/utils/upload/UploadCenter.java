/*
 * Lazily created singleton that queues web-view photo uploads by handing each Intent, with a JS
 * handler and listener, to the WebViewUploadPhotoStore singleton. A non-null handler or listener
 * argument replaces the remembered one, so the one-argument overload and later calls reuse
 * whatever was last supplied.
 */
package com.dianping.utils.upload;

import android.content.Intent;

import com.dianping.archive.DPObject;
import com.dianping.efte.js.EfteJsHandler;

public class UploadCenter {

    private static UploadCenter instance;

    private EfteJsHandler efteJsHandler;
    private UploadListener listener;

    /**
     * The store's main-thread handler calls these with success always true and a DPObject whose
     * "count" is the number of photos not yet uploaded when the message is handled.
     */
    public interface UploadListener {
        void uploadBegin(boolean success, DPObject result);// 开始上传

        void uploadOneFinish(boolean success, DPObject result);

        void uploadALLFinish(boolean success, DPObject result);
    }

    public static UploadCenter instance() {
        if (null == instance) {
            instance = new UploadCenter();
        }
        return instance;
    }

    public void addWebViewPhotoQueue(Intent data, EfteJsHandler efteJsHandler, UploadListener listener) {
        if (null != efteJsHandler) {
            this.efteJsHandler = efteJsHandler;
        }
        if (null != listener) {
            this.listener = listener;
        }
        WebViewUploadPhotoStore.instance().addUploadQueue(data, this.efteJsHandler, this.listener);
    }

    public void addWebViewPhotoQueue(Intent data) {
        WebViewUploadPhotoStore.instance().addUploadQueue(data, this.efteJsHandler, this.listener);
    }

}
