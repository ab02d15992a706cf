package com.meituan.epassport.modules.bindphone.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The current account's phone binding: bindMobile is 1 when a phone is bound, with its country
 * code and (masked) number.
 */
@Keep
public class BizInfoResult implements Serializable {

    private int bindMobile;
    private int intercode;
    private String phone;

    public int getBindMobile() {
        return bindMobile;
    }

    public int getIntercode() {
        return intercode;
    }

    public String getPhone() {
        return phone;
    }
}
