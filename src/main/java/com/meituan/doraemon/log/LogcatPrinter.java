/*
 * Mirrors logs to Logcat, but only while MCDebug.isDebug() is true; otherwise both methods drop
 * the message.
 */
package com.meituan.doraemon.log;

import android.util.Log;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.debug.MCDebug;

class LogcatPrinter implements IPrinterError, IPrinterInfo {
    static {
        b.a("5b232cd87163875fab8ba768fc2e2bc8");
    }

    @Override
    public void printInfo(String tag, String msg) {
        if (!MCDebug.isDebug()) {
            return;
        }
        Log.i(tag, msg);
    }

    @Override
    public void printError(String tag, String msg) {
        if (!MCDebug.isDebug()) {
            return;
        }
        Log.e(tag, msg);
    }
}
