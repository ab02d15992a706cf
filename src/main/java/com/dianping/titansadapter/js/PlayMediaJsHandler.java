/*
 * Media-playing bridge call handled entirely by CommonJSBPerformerJsHandler and configured here
 * only by returning performer id 3.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.CommonJSBPerformerJsHandler;
import com.meituan.android.paladin.PaladinManager;

/**
 * 播放媒体
 */
public class PlayMediaJsHandler extends CommonJSBPerformerJsHandler {
    static {
        PaladinManager.register("dc1c84a8f2f64cb5e44d1884d2fadcb2");
    }

    @Override
    protected int getPerformerId() {
        return 3;
    }
}
