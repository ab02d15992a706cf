/*
 * Forwards an account-binding request from a page to the installed JS service, passing the parsed
 * BindTitans arguments and this handler as the callback target. Each method first checks
 * JsServiceHolder.instance(), so with no service installed exec does nothing and isApiSupported
 * reports false.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.JsServiceHolder;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.meituan.android.paladin.PaladinManager;

/**
 * 账号绑定
 */
public class BindJsHandler extends DelegatedJsHandler<BindTitans, Object> {
    static {
        PaladinManager.register("d8c0e1b359936b8d9fe3ad71941ca664");
    }

    @Override
    public void exec() {
        if (JsServiceHolder.instance() != null) {
            JsServiceHolder.instance().bindAccount(args(), this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return JsServiceHolder.instance() != null;
    }

    @Override
    public int jsHandlerType() {
        // Returns 1 only when a service exists and its isEnabled(7) is true; otherwise the
        // superclass decides.
        if (JsServiceHolder.instance() != null && JsServiceHolder.instance().isEnabled
                            (7)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
