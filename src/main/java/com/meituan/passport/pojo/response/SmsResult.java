/*
 * Carries the outcome of an SMS step: request code, mobile, country code and an int action, and it
 * is usable only inside its library group.
 */
package com.meituan.passport.pojo.response;

import android.support.annotation.RestrictTo;

import com.meituan.android.paladin.b;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SmsResult {
    /**
     * A boxed Boolean, so it can be null as well as true or false; unboxing a null value throws
     * NullPointerException.
     */
    public Boolean isVoice;

    public String requestCode;

    public String mobile;

    public String countryCode;

    public int action;

    static {
        b.a("f4c048741fcad65f1ed991538bf7bf4d");
    }
}
