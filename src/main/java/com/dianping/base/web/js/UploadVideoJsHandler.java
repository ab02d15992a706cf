/*
 * Binds the shared video-upload flow of AbUploadVideoJsHandler to VideoUploadStoreByMapi,
 * returning a new store each time getUploadVideo is called.
 */
package com.dianping.base.web.js;

import com.dianping.base.web.upload.VideoUploadStoreByMapi;
import com.dianping.base.web.utils.WebViewUploadVideoStore;
import com.meituan.android.paladin.b;

public class UploadVideoJsHandler extends AbUploadVideoJsHandler {

    static {
        b.a("b03b9b54bc0755e2c4e54d798ae0ace8");
    }

    @Override
    WebViewUploadVideoStore.VideoUploadCallback getUploadVideo() {
        return new VideoUploadStoreByMapi();
    }
}
