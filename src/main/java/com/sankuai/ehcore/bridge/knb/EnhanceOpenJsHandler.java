/*
 * Replaces the scheme-opening behaviour so every call fails with error 1001 and the message "open
 * exception".
 */
package com.sankuai.ehcore.bridge.knb;

import com.dianping.titans.js.jshandler.OpenSchemeJsHandler;

public class EnhanceOpenJsHandler extends OpenSchemeJsHandler {

    static {
        com.meituan.android.paladin.b.a("7a31622b9c95f9e93d99a92fea37b11e");
    }

    @Override
    public void exec() {
        jsCallbackError(1001, "open exception");
    }
}
