/*
 * Opens a scheme the same way OpenSchemeJsHandler does, then closes the hosting page.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.jshandler.OpenSchemeJsHandler;
import com.meituan.android.paladin.PaladinManager;

/**
 * 打开 scheme 后关闭当前页面
 */
public class JumpToSchemeJsHandler extends OpenSchemeJsHandler {
    static {
        PaladinManager.register("38fbd23a23dc4c76ae8c059bc173a0e1");
    }

    @Override
    public void exec() {
        // The scheme is opened first, and the host's finish() runs as soon as super.exec returns.
        super.exec();
        jsHost().finish();
    }
}
