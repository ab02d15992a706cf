/*
 * Static factory for user callbacks: one built from a code the caller gives, and one that also
 * tags the crash monitor with signup or login on success.
 */
package com.meituan.passport.exception.monitor;

import com.meituan.passport.pojo.User;

public class MonitorFactory {

    static {
        com.meituan.android.paladin.b.a("97804941635bc6894f8e46e9bd3f0f17");
    }

    public static UserCallback<User> createCodeMonitor(int code) {
        return new BaseUserCallback(code);
    }

    public static UserCallback<User> createSignupMonitor(boolean isSignup) {
        return new DynamicDetailTracker(isSignup);
    }
}
