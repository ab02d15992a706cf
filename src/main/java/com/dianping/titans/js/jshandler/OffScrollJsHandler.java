/*
 * Handles a bridge call that clears the host's on-scroll flag, then acknowledges with an empty
 * callback.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.js.JsHost;
import com.meituan.android.paladin.b;

public class OffScrollJsHandler extends BaseJsHandler {

    static {
        b.a("f1c14f8dea24ad2888952e894e595b1d");
    }

    @Override
    public void exec() {
        JsHost jsHost = jsHost();
        jsHost.setOnScroll(false);
        jsCallback();
    }
}
