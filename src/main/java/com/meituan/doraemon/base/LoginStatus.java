/*
 * Simple holder pairing a user id with a login flag.
 */
package com.meituan.doraemon.base;

import com.meituan.android.paladin.b;

public class LoginStatus {
    static {
        b.a("454831b2d42497191c25f8c364a700f3");
    }

    public String userId;
    public boolean hasLogin;
}
