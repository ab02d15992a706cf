package com.meituan.passport.exception.monitor;

import com.meituan.passport.pojo.User;

/**
 * The monitor of a sign-in scene (its code): a signed-in user is noted for the crash reports.
 */
public class BaseUserCallback implements UserCallback<User> {

    protected final int code;

    public BaseUserCallback(int code) {
        this.code = code;
    }

    @Override
    public void onSuccess(User user) {
        CrashMonitor.getInstance().record("login_success", code + (user == null ? "" : ":" + user.id));
    }
}
