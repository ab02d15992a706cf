/*
 * Writes messages to Logan as "[tag]msg" and treats info and error the same. In a sub-process it
 * writes nothing unless MCLog allows it.
 */
package com.meituan.doraemon.api.log;

import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;

/**
 * 功能: 使用Logan记录日志
 */
public class LoganPrinter implements IPrinterError, IPrinterInfo {

    /**
     * Read once when the printer is built, so the printer keeps the process state it saw at
     * construction.
     */
    private boolean isMainProcess = APIEnviroment.getInstance().isMainProcess();

    static {
        b.a("711f80bcceb3bee1fb0512f1baa9790d");
    }

    @Override
    public void printInfo(String tag, String msg, boolean isReal) {
        printError(tag, msg);
    }

    @Override
    public void printError(String tag, String msg) {
        // The sub-process flag is read on every call, so a change through
        // setLoganSupportInSubProcess applies to the next write.
        if (isMainProcess || MCLog.getLoganSupportInSubProcess()) {
            StringBuilder loganBuilder = new StringBuilder();
            // An empty or null tag drops the brackets: tag "x" with msg "y" gives "[x]y", and no
            // tag gives "y".
            if (!TextUtils.isEmpty(tag)) {
                loganBuilder.append("[").append(tag).append("]");
            }
            loganBuilder.append(msg);
            Logan.w(loganBuilder.toString(), 2);
        }
    }
}
