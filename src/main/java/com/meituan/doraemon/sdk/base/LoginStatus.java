/*
 * Plain holder for whether a user is logged in and their id.
 */
package com.meituan.doraemon.sdk.base;

import com.meituan.android.paladin.b;

public class LoginStatus {

    static {
        b.a("64eae1d25ec59adb49281c4af318b667");
    }

    public boolean hasLogin;
    public String userId;
}
