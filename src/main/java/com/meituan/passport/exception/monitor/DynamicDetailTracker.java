/*
 * Extends the base user callback so that, after the base success handling runs, a "dynamic_detail"
 * extra set to "signup" or "login" is put on the CrashMonitor singleton.
 */
package com.meituan.passport.exception.monitor;

import com.meituan.passport.pojo.User;

class DynamicDetailTracker extends BaseUserCallback {

    protected boolean isSignup = false;

    static {
        com.meituan.android.paladin.b.a("2679bd1093daf1c4831a3f6664a37b54");
    }

    DynamicDetailTracker(boolean isSignup) {
        super(200);
        this.isSignup = isSignup;
    }

    @Override
    public void onSuccess(User user) {
        super.onSuccess(user);
        CrashMonitor.getInstance().putExtra("dynamic_detail", isSignup ? "signup" : "login");
    }
}
