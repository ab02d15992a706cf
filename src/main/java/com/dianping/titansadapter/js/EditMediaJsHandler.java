/*
 * Media-editing bridge call; CommonJSBPerformerJsHandler does the work and this subclass only
 * fixes the performer id at 4.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.CommonJSBPerformerJsHandler;
import com.meituan.android.paladin.PaladinManager;

/**
 * 编辑媒体
 */
public class EditMediaJsHandler extends CommonJSBPerformerJsHandler {
    static {
        PaladinManager.register("bad889007ebc874095df3414da297981");
    }

    @Override
    protected int getPerformerId() {
        return 4;
    }
}
