/*
 * Forwards heartbeat control calls and BaseManager events to one HeartBeatManager delegate, a
 * UrlFilter built in the constructor from the given LoginManager and callback. Each method passes
 * its arguments through unchanged. The delegate is never replaced after construction.
 */
package com.sankuai.xm.login.manager.heartbeat;

import com.sankuai.xm.login.beans.LoginInfo;
import com.sankuai.xm.login.manager.BaseManager;
import com.sankuai.xm.login.manager.LoginManager;

public class HeartBeatWrapper extends BaseManager {
    private HeartBeatManager delegate;

    static {
        com.meituan.android.paladin.b.a("7483f8a1cad084cd9a7d6da7bb6e5aeb");
    }

    public HeartBeatWrapper(LoginManager loginManager, HeartBeatManager.HeartBeatCallback callback) {
        delegate = new UrlFilter(loginManager, callback);
    }

    public void detect() {
        delegate.isEnabled();
    }

    public void checkRunning() {
        delegate.isRunning();
    }

    public void start() {
        delegate.onStart();
    }

    public void stop() {
        delegate.onStop();
    }

    public void setInterval(int time) {
        delegate.onInterval(time);
    }

    /**
     * Status, receive, failure, login, connection and request-result events reach the delegate
     * only through these overrides, in the order the wrapper receives them.
     */
    @Override
    public void onStatusChanged(int uid) {
        delegate.onStatusChanged(uid);
    }

    @Override
    public void onReceive(int bizType, byte[] msg) {
        delegate.onReceive(bizType, msg);
    }

    @Override
    public void onRequestFailed(int bizType) {
        delegate.onRequestFailed(bizType);
    }

    @Override
    public void onLogin(LoginInfo loginInfo) {
        delegate.onLogin(loginInfo);
    }

    @Override
    public void onConnected(boolean success) {
        delegate.onConnected(success);
    }

    @Override
    public void onRequestResult(long businessId, int reqIdSubType) {
        delegate.onRequestResult(businessId, reqIdSubType);
    }
}
