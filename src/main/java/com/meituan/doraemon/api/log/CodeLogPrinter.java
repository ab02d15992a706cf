/*
 * Forwards error messages to NovaCodeLog, recorded under the MCLog class with the given tag.
 */
package com.meituan.doraemon.api.log;

import com.dianping.codelog.NovaCodeLog;
import com.meituan.android.paladin.b;

/**
 * 功能: CodeLog日志
 */
public class CodeLogPrinter implements IPrinterError {
    static {
        b.a("74362b5830090a1f5bd3fa4547cef45e");
    }

    @Override
    public void printError(String tag, String msg) {
        NovaCodeLog.e(MCLog.class, tag, msg);
    }
}
