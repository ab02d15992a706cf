/*
 * Mini-program sharing bridge call; CommonJSBPerformerJsHandler supplies all behaviour, and this
 * subclass contributes only performer id 6.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.CommonJSBPerformerJsHandler;
import com.meituan.android.paladin.PaladinManager;

/**
 * 小程序分享
 */
public class ShareMiniProgramJsHandler extends CommonJSBPerformerJsHandler {
    static {
        PaladinManager.register("3ed9d5bc36b3a46bef78e5a00bf5fbfb");
    }

    @Override
    protected int getPerformerId() {
        return 6;
    }
}
