/*
 * Moves the registered page to the step given in the script's "step" argument through
 * EhBridge.transStep. It answers success, 1009 when no page is registered, or 1003 when the swipe
 * or the call itself throws.
 */
package com.sankuai.ehcore.bridge.knb;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.ehcore.bridge.EhBridge;
import com.sankuai.ehcore.module.core.EHPageBase;

public class EnhanceTransJsHandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.b.a("fab2b4cd0c6bc33458dd0e0faf9402f3");
    }

    @Override
    public void exec() {
        try {
            EHPageBase page = KnbHelper.resolveCore(this);
            if (page == null) {
                jsCallbackError(1009, "call exception");
                return;
            }
            // A missing "step" reads as 0, so the page is swiped to step 0.
            EhBridge.transStep(page, jsBean().argsJson.optInt("step"), new EhBridge.ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    jsCallback();
                }

                @Override
                public void onError() {
                    jsCallbackError(1003, "trans exception");
                }
            });
        } catch (Exception e) {
            jsCallbackError(1003, "trans exception");
        }
    }
}
