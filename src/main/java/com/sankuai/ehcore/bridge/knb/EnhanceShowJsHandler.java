/*
 * Handles the script show call. It finds the page registered for the host activity and answers
 * 1009 when there is none. Otherwise it pauses the page through EhBridge, whose callback reports
 * success or error 1002. Any exception thrown during the call also maps to 1002.
 */
package com.sankuai.ehcore.bridge.knb;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.ehcore.bridge.EhBridge;
import com.sankuai.ehcore.module.core.EHPageBase;
import com.sankuai.ehcore.tools.EhLogger;

public class EnhanceShowJsHandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.b.a("311f6eb98007fd1fe9056b1ae1a308fa");
    }

    @Override
    public void exec() {
        try {
            EHPageBase page = KnbHelper.resolveCore(this);
            if(page == null){
                jsCallbackError(1009, "call exception");
                return;
            }
            // Pause failures are caught inside EhBridge and arrive as onError, not in the catch
            // below.
            EhBridge.show(page, new EhBridge.ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    jsCallback();
                }

                @Override
                public void onError() {
                    jsCallbackError(1002, "show exception");
                }
            });
            page.onPause();
            EhLogger.logInfo("EH Show 调起");
            jsCallback();
        } catch (Exception e) {
            jsCallbackError(1002, "show exception");
        }
    }
}
