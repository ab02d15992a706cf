/*
 * Routes log calls to fixed sets of printers. Each public method picks one printer array, built
 * once in the static block, and calls every printer in it in order. Plain info and error go only
 * to Logcat; logan adds Logan, babel adds Logan and Babel, codeLog adds CodeLog, and report pairs
 * ReportPrinter with CodeLog. The throwable overloads flatten the exception into one string with
 * '=' before the stack trace, which BabelPrinter uses to strip the prefix.
 */
package com.meituan.doraemon.api.log;

import com.meituan.android.paladin.b;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 功能:
 * 1. 统一MC框架的日志调用入口方法, 方便管理
 * 2. 日志分为Info和Error两种
 * 3. Info日志可以上报到Logan和Babel中
 * 4. Error日志可以上报到CodeLog中
 * 5. 更多信息请参考内部处理逻辑
 */
public final class MCLog {
    public static final String TAG = "doraemon";

    public static final String GRAY_TYPE = "入口灰度";
    public static final String MINIAPP_LAUNCHER_TYPE = "小程序启动";
    public static final String SDK_LAUNCHER_TYPE = "SDK启动";

    private static LoganPrinter loganPrinterLogAn;
    private static BabelPrinter babelPrinter;
    private static LogcatPrinter logcatPrinter;
    private static CodeLogPrinter codeLogPrinter;
    private static ReportPrinter reportPrinter;
    /**
     * These routing arrays are never changed after the static block, so every caller shares the
     * same printer instances.
     */
    private static final IPrinterInfo[] iList;
    private static final IPrinterInfo[] loganlList;
    private static final IPrinterInfo[] babellList;
    private static final IPrinterError[] eList;
    private static final IPrinterError[] codeLogList;
    private static final IPrinterError[] reportList;

    static {
        b.a("9638fa628cb3ec3fb0a3b26e81a6d532");
        logcatPrinter = new LogcatPrinter();
        loganPrinterLogAn = new LoganPrinter();
        babelPrinter = new BabelPrinter();
        codeLogPrinter = new CodeLogPrinter();
        reportPrinter = new ReportPrinter();

        iList = new IPrinterInfo[]{logcatPrinter};
        loganlList = new IPrinterInfo[]{logcatPrinter, loganPrinterLogAn};
        babellList = new IPrinterInfo[]{logcatPrinter, loganPrinterLogAn, babelPrinter};
        eList = new IPrinterError[]{logcatPrinter};
        codeLogList = new IPrinterError[]{logcatPrinter, codeLogPrinter};
        reportList = new IPrinterError[]{reportPrinter, codeLogPrinter};
    }
    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        printError(eList, tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        printInfo(iList, tag, msg);
    }

    public static void logan(String msg) {
        logan(TAG, msg);
    }

    public static void logan(String tag, String msg) {
        printInfo(loganlList, tag, msg);
    }

    /**
     * Builds "tag throwable:message =stacktrace". Logcat and Logan get the whole string, while
     * BabelPrinter keeps only what follows the first '=', which is the stack trace unless the tag
     * or message already contains '='. A null throwable yields "tag throwable:空 " with no '=', so
     * Babel receives a null message.
     */
    public static void babel(String tag, Throwable throwable) {
        String msg = throwable != null ? throwable.getMessage() : "空";
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("%s throwable:%s ", tag, msg));
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            builder.append("=");
            builder.append(sw.toString());
        }
        babel(tag, builder.toString());
    }

    public static void babel(String tag, String msg) {
        babel(tag, msg, true);
    }

    /**
     * Uses the same layout as the throwable babel overload, but without the tag prefix.
     */
    public static void codeLog(String tag, Throwable throwable) {
        String msg = throwable != null ? throwable.getMessage() : "空";
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("throwable:%s ", msg));
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            builder.append("=");
            builder.append(sw.toString());
        }
        codeLog(tag, builder.toString());
    }

    public static void codeLog(String tag, String msg) {
        printError(codeLogList, tag, msg);
    }

    /**
     * Joins msg and cause with SPLIT_FLAG so ReportPrinter can split them apart again; a null msg
     * or cause becomes the text "null".
     */
    public static void report(String tag, String msg, String cause) {
        msg = msg + ReportPrinter.SPLIT_FLAG + cause;
        printError(reportList, tag, msg);
    }

    public static void babel(String tag, String msg, boolean isReal) {
        printInfo(babellList, tag, msg, isReal);
    }

    private static void printInfo(IPrinterInfo[] printerList, String tag, String msg, boolean isReal) {
        for (IPrinterInfo printer:printerList) {
            printer.printInfo(tag, msg, isReal);
        }
    }

    /**
     * Overload used by i and logan; it always passes isReal as true.
     */
    private static void printInfo(IPrinterInfo[] printerList, String tag, String msg) {
        for (IPrinterInfo printer:printerList) {
            printer.printInfo(tag, msg, true);
        }
    }

    private static void printError(IPrinterError[] printerList, String tag, String msg) {
        for (IPrinterError printer:printerList) {
            printer.printError(tag, msg);
        }
    }

    /**
     * Since LoganPrinter reads this flag on each call, the new value applies from the next Logan
     * write in a sub-process.
     */
    public static void setLoganSupportInSubProcess(boolean loganSupportInSubProcess) {
        MCLog.loganSupportInSubProcess = loganSupportInSubProcess;
    }


    /**
     * 获取 LogAn 工具在子进程中是否能被调用
     */
    static boolean getLoganSupportInSubProcess() {
        return MCLog.loganSupportInSubProcess;
    }

    /**
     * 子进程中是否允许写入Logan, 默认不允许
     */
    private static boolean loganSupportInSubProcess = false;
}
