/*
 * Writes info and error messages to Logcat, but only while APIEnviroment reports a debug build;
 * the isReal flag is ignored.
 */
package com.meituan.doraemon.api.log;

import android.util.Log;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;

/**
 * Logcat日志输出
 *
 */
public class LogcatPrinter implements IPrinterError, IPrinterInfo {
    static {
        b.a("d43b86d7f37f1b510d5f4b1f41a94d83");
    }

    @Override
    public void printInfo(String tag, String msg, boolean isReal) {
        // The debug flag is checked on every call rather than cached.
        if (APIEnviroment.getInstance().isDebug()) {
            Log.i(tag, msg);
        }
    }

    @Override
    public void printError(String tag, String msg) {
        if (APIEnviroment.getInstance().isDebug()) {
            Log.e(tag, msg);
        }
    }
}
