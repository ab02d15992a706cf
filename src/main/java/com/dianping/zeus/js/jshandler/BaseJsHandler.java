package com.dianping.zeus.js.jshandler;

import com.dianping.zeus.js.JsHost;

/**
 * The base of the Zeus container's bridge methods: a Titans handler whose page is a Zeus page.
 */
public abstract class BaseJsHandler extends com.dianping.titans.js.jshandler.BaseJsHandler implements JsHandler {
    @Override
    public JsHost jsHost() {
        return (JsHost) super.jsHost();
    }
}
