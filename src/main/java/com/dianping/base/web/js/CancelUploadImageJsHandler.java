/*
 * Shuts down the shared WebViewUploadPhotoStore that the image upload handlers start uploads on,
 * then replies to the page with an empty callback.
 */
package com.dianping.base.web.js;

import com.dianping.base.web.utils.WebViewUploadPhotoStore;
import com.dianping.titans.js.jshandler.BaseJsHandler;

/**
 * 终止图片上传
 */
public class CancelUploadImageJsHandler extends BaseJsHandler {
    static {
        com.meituan.android.paladin.PaladinResources.load("9cd5af53ea0b9604d943ef5b4832352f");
    }

    @Override
    public void exec() {
        WebViewUploadPhotoStore.getInstance().shutdown();
        jsCallback();
    }
}
