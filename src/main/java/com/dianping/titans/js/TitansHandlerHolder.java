package com.dianping.titans.js;

import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansadapter.TitansHandler;

/**
 * Keeps the app's TitansHandler, which TitansInitializer hands in; the bridge methods reach it as
 * the performer JsServiceHolder keeps.
 */
public class TitansHandlerHolder {
    private static TitansHandler titansHandler;

    public static void setTitansHandler(TitansHandler handler) {
        titansHandler = handler;
        JsServiceHolder.setInstance(handler instanceof AbstractJSBPerformer ? (AbstractJSBPerformer) handler : null);
    }

    public static TitansHandler getTitansHandler() {
        return titansHandler;
    }
}
