package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.JsBridgeHolder;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;
import com.meituan.android.paladin.PaladinResources;

public class UploadPhotoJsHandler extends DelegatedJsHandler<UploadPhotoTitans, Object>{

    static {
        PaladinResources.record("a5e71856c260d94bee88e45c5b920607");
    }

    /**
     * Does nothing when no delegate is registered. isApiSupported reports the same condition, so
     * callers can check it first.
     */
    @Override
    public void exec() {
        if (JsBridgeHolder.getDelegate() != null) {
            JsBridgeHolder.getDelegate().uploadPhoto(this.args(), this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return JsBridgeHolder.getDelegate() != null;
    }

    /**
     * Returns 1 only when a delegate exists and reports itself delegated for 22. Otherwise the
     * base class decides.
     */
    @Override
    public int jsHandlerType() {
        if (JsBridgeHolder.getDelegate() != null) {
            if (JsBridgeHolder.getDelegate().isDelegated(22)) {
                return 1;
            }
        }
        return super.jsHandlerType();
    }
}
