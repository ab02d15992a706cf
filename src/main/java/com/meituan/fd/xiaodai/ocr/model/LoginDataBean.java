package com.meituan.fd.xiaodai.ocr.model;

import android.support.annotation.Keep;

/**
 * The loan server's answer to a sign-in: whether it worked, and the user's token.
 */
@Keep
public class LoginDataBean {
    private boolean result;
    private String fdToken;

    public boolean isResult() {
        return result;
    }

    public String getFdToken() {
        return fdToken;
    }
}
