/*
 * Passes the JS uploadPhoto call to the service in JsServiceHolder, giving it the parsed arguments
 * and this handler. When no service instance exists, exec does nothing and isApiSupported returns
 * false.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.JsServiceHolder;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;
import com.meituan.android.paladin.PaladinResources;

public class UploadPhotoJsHandler extends DelegatedJsHandler<UploadPhotoTitans, Object>{

    static {
        PaladinResources.record("a5e71856c260d94bee88e45c5b920607");
    }

    @Override
    public void exec() {
        if (JsServiceHolder.instance() != null) {
            JsServiceHolder.instance().uploadPhoto(this.args(), this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return JsServiceHolder.instance() != null;
    }

    @Override
    public int jsHandlerType() {
        // Returns 1 when the service reports isEnabled(22); otherwise, and whenever no service
        // exists, it returns the base class's type.
        if (JsServiceHolder.instance() != null) {
            if (JsServiceHolder.instance().isEnabled(22)) {
                return 1;
            }
        }
        return super.jsHandlerType();
    }
}
