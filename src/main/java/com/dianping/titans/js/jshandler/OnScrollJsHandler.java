/*
 * Handles a bridge call that sets the host's on-scroll flag, then acknowledges with an empty
 * callback.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.js.JsHost;
import com.meituan.android.paladin.b;

public class OnScrollJsHandler extends BaseJsHandler {

    static {
        b.a("968f1075fbdddecd0770410726ea2c9e");
    }

    @Override
    public void exec() {
        JsHost jsHost = jsHost();
        jsHost.setOnScroll(true);
        jsCallback();
    }
}
