/*
 * Carries a request code value with an int action and an int type, next to two constants,
 * TYPE_VOICE 1 and TYPE_SMS 2. RestrictTo limits its use to the same library group.
 */
package com.meituan.passport.pojo.response;

import android.support.annotation.RestrictTo;

import com.meituan.android.paladin.b;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SmsRequestCode {

    public static final int TYPE_VOICE = 1;

    public static final int TYPE_SMS = 2;

    public String value;

    public int action;

    public int type;

    static {
        b.a("c5dd2aaf9f108befb8aeb817a6eb513e");
    }
}
