/*
 * Binds the shared image-upload flow of AbUploadImageJsHandle to PhotoUploadStoreByMapi, returning
 * a new store each time getUploadImage is called.
 */
package com.dianping.base.web.js;

import com.dianping.base.web.upload.PhotoUploadStoreByMapi;
import com.dianping.base.web.utils.WebViewUploadPhotoStore;
import com.meituan.android.paladin.b;

public class UploadImageJsHandler extends AbUploadImageJsHandle {
    static {
        b.a("134346907ef289dc827f9728516c29f5");
    }

    @Override
    WebViewUploadPhotoStore.PhotoUploadCallback getUploadImage() {
        return new PhotoUploadStoreByMapi();
    }

}
