/*
 * Forwards every log call to a replaceable CodeLog held by one lazily created shared instance. A
 * host can install its own logger with setCodeLogImpl. Until it does, the first log call creates a
 * CodeLogImpl and keeps it, so later calls reuse the same default.
 */
package com.dianping.picasso.preload.log;

import com.meituan.android.paladin.b;

/**
 * 日志代理类
 */
public class CodeLogProxy implements CodeLog {
    private static CodeLogProxy mInstance;
    private CodeLog mCodeLogImpl; // log 接口

    static {
        b.a("efd3e5d16d02dbaecbaefb84678e56eb");
    }

    private CodeLogProxy() {
    }

    /**
     * The outer null check skips the lock once an instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static CodeLogProxy getInstance() {
        if (mInstance == null) {
            synchronized (CodeLogProxy.class) {
                if (mInstance == null) {
                    mInstance = new CodeLogProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces whatever logger is current, including a default created earlier; passing null makes
     * the next log call fall back to a new CodeLogImpl.
     */
    public void setCodeLogImpl(CodeLog codeLog) {
        mCodeLogImpl = codeLog;
    }

    @Override
    public void e(Class clazz, String errorMsg) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.e(clazz, errorMsg);
    }

    @Override
    public void e(Class clazz, String tag, String errorMsg) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.e(clazz, tag, errorMsg);
    }

    @Override
    public void i(Class clazz, String msg) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.i(clazz, msg);
    }

    @Override
    public void i(Class clazz, String tag, String msg) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.i(clazz, tag, msg);
    }

    @Override
    public void print(String method, String msg) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.print(method, msg);
    }
}
