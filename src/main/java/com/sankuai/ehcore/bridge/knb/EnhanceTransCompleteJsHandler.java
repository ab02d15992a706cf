/*
 * Finishes a page transition requested from script. With a registered page it schedules EhBridge's
 * delayed animated swipe, using the "dr" step and the "useAnimation" flag. The script gets its
 * answer only after the delayed swipe runs: success or error 1004. Error 1009 means no page, and
 * 1004 also covers exceptions thrown before scheduling.
 */
package com.sankuai.ehcore.bridge.knb;

import android.os.Handler;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.ehcore.bridge.EhBridge;
import com.sankuai.ehcore.module.core.EHPageBase;

public class EnhanceTransCompleteJsHandler extends BaseJsHandler {

    private Handler mHandler = new Handler();

    static {
        com.meituan.android.paladin.b.a("e2f398b2cbc3408a5780abcf96f5814b");
    }

    @Override
    public void exec() {
        try {
            EHPageBase page = KnbHelper.resolveCore(this);
            if (page == null) {
                jsCallbackError(1009, "call exception");
                return;
            }
            // A missing "dr" reads as 0 and a missing "useAnimation" as true.
            EhBridge.transitionDelayed(page, jsBean().argsJson.optInt("dr"), jsBean().argsJson.optBoolean("useAnimation", true), new EhBridge.ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    jsCallback();
                }

                @Override
                public void onError() {
                    jsCallbackError(1004, "trans exception");
                }
            });
        } catch (Exception e) {
            jsCallbackError(1004, "trans exception");
        }
    }
}
