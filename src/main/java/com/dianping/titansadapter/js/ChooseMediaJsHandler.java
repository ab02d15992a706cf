/*
 * Media-choosing bridge call whose whole behaviour lives in CommonJSBPerformerJsHandler; this
 * class only selects performer id 1.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.CommonJSBPerformerJsHandler;
import com.meituan.android.paladin.PaladinManager;

/**
 * 选媒体
 */
public class ChooseMediaJsHandler extends CommonJSBPerformerJsHandler {
    static {
        PaladinManager.register("717f46c5422b635fc17896b5ff21cf37");
    }

    @Override
    protected int getPerformerId() {
        return 1;
    }
}
