package com.dianping.zeus.js.jshandler;

/**
 * A native method a Zeus page calls through the JS bridge: a Titans handler.
 */
public interface JsHandler extends com.dianping.titans.js.jshandler.JsHandler {
}
