/*
 * Singleton appender that echoes info and error messages to Android logcat under the caller's
 * custom tag, but only when AppUtils.isDebug returns true for the NovaCodeLog context; the
 * category argument is ignored and open() does nothing.
 */
package com.dianping.codelog.Appender;

import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.util.AppUtils;
import com.meituan.android.paladin.b;

/**
 * 用来打客户端log，仅用在调试阶段
 */
public final class ConsoleAppender implements Appender {

    static {
        b.a("beb78430f0e960871d73f5feed4955d6");
    }

    private static ConsoleAppender instance;

    private ConsoleAppender() {
    }

    public static ConsoleAppender getInstance() {
        if (instance == null) {
            instance = new ConsoleAppender();
        }
        return instance;
    }

    @Override
    public void i(String category, String customTag, String msg) {
        // The debug check runs on every call and fetches the context from NovaCodeLog each time.
        if (AppUtils.isDebug(NovaCodeLog.getContext())) {
            Log.i(customTag, msg);
        }
    }

    @Override
    public void e(String category, String customTag, String msg) {
        if (AppUtils.isDebug(NovaCodeLog.getContext())) {
            Log.e(customTag, msg);
        }
    }

    @Override
    public void open() {

    }
}
