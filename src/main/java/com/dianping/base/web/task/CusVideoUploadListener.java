/*
 * An abstract upload listener that carries a web-bridge callback, so that subclasses can report
 * video upload events back to the page.
 */
package com.dianping.base.web.task;

import com.dianping.imagemanager.utils.uploadfile.UploadListener;
import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;

public abstract class CusVideoUploadListener implements UploadListener {
    /**
     * Null until setCallback is called; callers must set it before results are reported.
     */
    private IJSHandlerDelegate<JsBridgeResult> callback = null;

    public IJSHandlerDelegate<JsBridgeResult> getCallback() {
        return callback;
    }
    public void setCallback(IJSHandlerDelegate<JsBridgeResult> callback) {
        this.callback = callback;
    }
}
