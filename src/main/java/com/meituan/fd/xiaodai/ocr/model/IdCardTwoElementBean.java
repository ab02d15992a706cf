package com.meituan.fd.xiaodai.ocr.model;

import android.support.annotation.Keep;

/**
 * The loan server's answer to the identity check (name, ID number and the card photos): whether
 * they matched.
 */
@Keep
public class IdCardTwoElementBean {
    private boolean result;

    public boolean getResult() {
        return result;
    }
}
