/*
 * Sends error and info messages to Android's Log under either the fixed PicassoPreload tag or a
 * tag given by the caller, and prints plain messages to standard output. The clazz argument is
 * accepted by every method but never appears in the output.
 */
package com.dianping.picasso.preload.log;

import android.util.Log;

import com.meituan.android.paladin.b;

/**
 * 日志输出实现类
 */
public class CodeLogImpl implements CodeLog {
    private static final String TAG = "PicassoPreload";

    static {
        b.a("f401fec83b964799a091415f162665e0");
    }

    @Override
    public void e(Class clazz, String errorMsg) {
        Log.e(TAG, errorMsg);
    }

    @Override
    public void e(Class clazz, String tag, String errorMsg) {
        Log.e(tag, errorMsg);
    }

    @Override
    public void i(Class clazz, String msg) {
        Log.i(TAG, msg);
    }

    @Override
    public void i(Class clazz, String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void print(String method, String msg) {
        System.out.println(method + " " + msg);
    }
}
