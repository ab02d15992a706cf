/*
 * Serializable holder for one masked mobile number, read from response data by
 * SmsPasswordPresenter; @Keep preserves it under code shrinking.
 */
package com.meituan.epassport.modules.password.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

import java.io.Serializable;

@Keep
public class PhoneInfo implements Serializable {


    public String maskMobile;

    static {
        PaladinResources.a("93b555ffbcf864c5a0e3e561a0ca4a95");
    }

    public PhoneInfo(String maskMobile) {
        this.maskMobile = maskMobile;
    }

    /**
     * Leaves maskMobile null until it is assigned.
     */
    public PhoneInfo() {
    }
}
