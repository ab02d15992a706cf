package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ParamHolder;
import com.meituan.passport.pojo.Mobile;

/**
 * A request that Yoda verification guards: the phone number and the request code the verification
 * runs under.
 */
public class YodaRequest extends RequestParams {

    public ParamHolder<Mobile> mobile;
    public ParamHolder<String> requestCode;

    @Override
    public boolean isValid() {
        return mobile != null && requestCode != null;
    }

    @Override
    protected void releaseResources() {
        mobile.resolve();
        requestCode.resolve();
    }
}
