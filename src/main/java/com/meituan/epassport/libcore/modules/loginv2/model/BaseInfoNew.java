package com.meituan.epassport.libcore.modules.loginv2.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * What every v2 login request carries besides its own fields: whether it is the second try after
 * a verification, and the verification's request and response codes.
 */
@Keep
public class BaseInfoNew implements Serializable {

    private boolean secondVerify;
    private String requestCode;
    private String responseCode;

    public BaseInfoNew() {
    }

    public BaseInfoNew(boolean secondVerify, String requestCode, String responseCode) {
        this.secondVerify = secondVerify;
        this.requestCode = requestCode;
        this.responseCode = responseCode;
    }

    public boolean isSecondVerify() {
        return secondVerify;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

}
