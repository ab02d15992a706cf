package com.dianping.titans.js;

import com.dianping.titansadapter.TitansHandler;

/**
 * Keeps the app's TitansHandler, which TitansInitializer hands in.
 */
public class TitansHandlerHolder {
    private static TitansHandler titansHandler;

    public static void setTitansHandler(TitansHandler handler) {
        titansHandler = handler;
    }

    public static TitansHandler getTitansHandler() {
        return titansHandler;
    }
}
