/*
 * Passes the parsed PayTitans arguments to the installed JS service's pay method, and this handler
 * receives the outcome.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.JsServiceHolder;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.meituan.android.paladin.PaladinManager;

/**
 * 支付
 */
public class PayJsHandler extends DelegatedJsHandler<PayTitans, Object> {
    static {
        PaladinManager.register("e31563e2022078bc60f1475fdbe1c3ac");
    }

    @Override
    public void exec() {
        if (JsServiceHolder.instance() != null) {
            JsServiceHolder.instance().pay(args(), this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return JsServiceHolder.instance() != null;
    }

    @Override
    public int jsHandlerType() {
        // Unlike the other delegated handlers here, the fallback is the constant 2 rather than the
        // superclass value, so type 1 needs a service with isEnabled(17) true.
        if (JsServiceHolder.instance() != null && JsServiceHolder.instance().isEnabled
                (17)) {
            return 1;
        }
        return 2;
    }
}
