package com.dianping.titans.js.jshandler;

/**
 * Decides whether a page may call a handler.
 */
public interface JsHandlerVerifyStrategy {
    boolean verify(JsHandler jsHandler);
}
