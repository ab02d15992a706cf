package com.meituan.fd.xiaodai.ocr.model;

import android.support.annotation.Keep;

/**
 * The loan server's reading of an ID-card photo: whether it could read it, and the name and
 * number on it.
 */
@Keep
public class IdCardOcrDataBean {
    private boolean valid;
    private String name;
    private String idCard;

    public boolean isValid() {
        return valid;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }
}
