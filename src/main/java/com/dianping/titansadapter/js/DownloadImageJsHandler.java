/*
 * Hands a page's image-download request, parsed into DownloadImageTitans, to the installed JS
 * service, which reports a TTDownloadImage back through this handler. Support and execution both
 * depend on JsServiceHolder.instance() being non-null, so without a service exec does nothing.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.JsServiceHolder;
import com.dianping.titansmodel.TTDownloadImage;
import com.dianping.titansmodel.apimodel.DownloadImageTitans;
import com.meituan.android.paladin.PaladinManager;

/**
 * 下载图片
 */
public class DownloadImageJsHandler extends DelegatedJsHandler<DownloadImageTitans, TTDownloadImage> {
    static {
        PaladinManager.register("f8c784a536e5cedc8a1ba3b850af5113");
    }

    @Override
    public void exec() {
        if (JsServiceHolder.instance() != null) {
            JsServiceHolder.instance().downloadImage(args(), this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return JsServiceHolder.instance() != null;
    }

    @Override
    public int jsHandlerType() {
        // When a service exists and isEnabled(10) holds, the type is 1; otherwise the superclass
        // value stands.
        if (JsServiceHolder.instance() != null && JsServiceHolder.instance().isEnabled
                (10)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
