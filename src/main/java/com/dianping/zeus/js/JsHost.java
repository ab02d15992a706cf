package com.dianping.zeus.js;

/**
 * The page a Zeus (the older web container's) JS handler works for; it offers what a Titans
 * page does.
 */
public interface JsHost extends com.dianping.titans.js.JsHost {
    /** The page's latest handler of the given method (null when the page has not called it). */
    com.dianping.zeus.js.jshandler.JsHandler getJsHandler(String method);
}
