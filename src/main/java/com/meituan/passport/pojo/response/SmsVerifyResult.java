/*
 * Extends SmsResult with one more string, responseCode, and keeps every inherited field.
 */
package com.meituan.passport.pojo.response;

import android.support.annotation.RestrictTo;

import com.meituan.android.paladin.b;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SmsVerifyResult extends SmsResult {

    public String responseCode;

    static {
        b.a("05ed071f952e455ceb6506f9215fbfc6");
    }

}
