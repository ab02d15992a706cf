package com.dianping.titans.js;

import com.dianping.titansadapter.AbstractJSBPerformer;

/**
 * Keeps the app's performer, which answers the delegated bridge methods.
 */
public class JsServiceHolder {
    private static volatile AbstractJSBPerformer performer;

    public static AbstractJSBPerformer instance() {
        return performer;
    }

    public static void setInstance(AbstractJSBPerformer jsbPerformer) {
        performer = jsbPerformer;
    }
}
