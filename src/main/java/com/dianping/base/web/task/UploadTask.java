/*
 * Base for upload listeners that carry the JsCallback a finished upload should answer. The
 * callback is null until setCallback is called, and subclasses read it through getCallback.
 */
package com.dianping.base.web.task;

import com.dianping.imagemanager.utils.uploadfile.UploadListener;
import com.dianping.titans.js.JsCallback;
import com.dianping.titans.js.JsResult;

public abstract class UploadTask implements UploadListener {

    private JsCallback<JsResult> callback = null;

    public JsCallback<JsResult> getCallback() {
        return callback;
    }

    public void setCallback(JsCallback<JsResult> callback) {
        this.callback = callback;
    }
}
