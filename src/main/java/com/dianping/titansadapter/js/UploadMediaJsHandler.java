/*
 * Media-uploading bridge call whose logic lives in CommonJSBPerformerJsHandler; this subclass just
 * returns performer id 2.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.CommonJSBPerformerJsHandler;
import com.meituan.android.paladin.PaladinManager;

/**
 * 上传媒体
 */
public class UploadMediaJsHandler extends CommonJSBPerformerJsHandler {
    static {
        PaladinManager.register("986541db426ba8c8a63e7e850592e5f9");
    }

    @Override
    protected int getPerformerId() {
        return 2;
    }
}
