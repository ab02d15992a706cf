/*
 * Clears all queued tasks in the shared upload service, then sends the page an empty callback; on
 * any exception the message is logged and the page gets no callback.
 */
package com.dianping.web.zeus.jshandler;

import com.dianping.upload.ZeusWebView.ZeusUploadService;
import com.dianping.utils.DSLog;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

public class CancelUploadImageJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        try {
            ZeusUploadService.getService().clearAllTask();
            jsCallback();
        } catch (Exception e) {
            DSLog.e(e.getMessage());
        }
    }
}
