/*
 * Wraps a LoginCallback so that every callback runs on queue thread 12 of ThreadPoolWrapper
 * instead of on the caller's thread. Each method copies its arguments into final locals and posts
 * a Runnable that passes them unchanged to the delegate. The caller returns at once, and the
 * delegate's work happens later on that queue.
 */
package com.sankuai.xm.login.manager.channel;

import com.sankuai.xm.extendwrapper.ThreadPoolWrapper;
import com.sankuai.xm.login.beans.LoginInfo;
import com.sankuai.xm.login.manager.LoginCallback;

public class AsyncLoginManager implements LoginCallback {
    static {
        com.meituan.android.paladin.b.a("663253d96da440f416ec6ab09eaca4eb");
    }

    /**
     * Set once by the constructor and never checked for null. A null delegate fails only when a
     * queued task runs, not at construction.
     */
    private LoginCallback delegate;

    public AsyncLoginManager(LoginCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCode(final int code) {
        // The Runnable can read only final or effectively final locals, which is why each
        // parameter is declared final.
        ThreadPoolWrapper.getInstance().runOnQueueThread(12, new Runnable() {
            @Override
            public void run() {
                delegate.onCode(code);
            }
        });
    }

    @Override
    public void onData(final int code, final byte[] data) {
        ThreadPoolWrapper.getInstance().runOnQueueThread(12, new Runnable() {
            @Override
            public void run() {
                delegate.onData(code, data);
            }
        });
    }

    @Override
    public void onEvent(final int event) {
        ThreadPoolWrapper.getInstance().runOnQueueThread(12, new Runnable() {
            @Override
            public void run() {
                delegate.onEvent(event);
            }
        });
    }

    @Override
    public void onMessage(final LoginInfo message) {
        ThreadPoolWrapper.getInstance().runOnQueueThread(12, new Runnable() {
            @Override
            public void run() {
                delegate.onMessage(message);
            }
        });
    }

    @Override
    public void onEnabled(final boolean enabled) {
        ThreadPoolWrapper.getInstance().runOnQueueThread(12, new Runnable() {
            @Override
            public void run() {
                delegate.onEnabled(enabled);
            }
        });
    }

    @Override
    public void onProgress(final long value, final int status) {
        ThreadPoolWrapper.getInstance().runOnQueueThread(12, new Runnable() {
            @Override
            public void run() {
                delegate.onProgress(value, status);
            }
        });
    }
}
