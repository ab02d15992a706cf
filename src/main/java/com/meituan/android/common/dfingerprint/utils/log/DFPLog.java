/*
 * Front end for the library's logging. Info, verbose and debug reach WTLog only when enabled is
 * set, and enabled stays false because it is assigned only in the static block. Error and warning
 * always reach WTLog. The Throwable form of error also prints the stack trace and passes the
 * throwable to an optional crash reporter.
 */
package com.meituan.android.common.dfingerprint.utils.log;

import com.meituan.android.paladin.PaladinResources;

public class DFPLog {

    private static boolean enabled;
    public static final String TAG;
    private static IMTGuardCrashLogReporter reporter;

    static {
        PaladinResources.register("80aa4d7b01648bd25b5a194cdf93d4f4");
        enabled = false;
        // Both branches produce the text DFPLog, since that is the class's simple name.
        TAG = enabled ? "DFPLog" : DFPLog.class.getSimpleName();
        reporter = null;
    }

    /**
     * Replaces any previous reporter; passing null turns reporting off.
     */
    public static void setReporter(IMTGuardCrashLogReporter reporter) {
        DFPLog.reporter = reporter;
    }

    /**
     * Failures inside the reporter are printed and dropped, so logging an error does not raise a
     * new one.
     */
    private static void report(Throwable t) {
        if (reporter != null) {
            try {
                reporter.report(t);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            WTLog.infoLog(tag, "[*] Info : " + message);
        }
    }

    public static void verbose(String tag, String message) {
        if (enabled) {
            WTLog.verboseLog(tag, "[*] Verbose : " + message);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            WTLog.debugLog(tag, "[*] Debug : " + msg);
        }
    }

    public static void error(Throwable tr) {
        if (tr == null)
            return;
        tr.printStackTrace();
        report(tr);
        // The logcat line carries only the top stack frame's class and line number, under the
        // fixed tag dfpcrash rather than TAG.
        WTLog.errorLog("dfpcrash",
                "[-] Error : " + tr.getStackTrace()[0].getClassName()
                        + "(" + tr.getStackTrace()[0].getLineNumber()
                        + "): " + tr.getLocalizedMessage());
    }

    public static void error(String message) {
        WTLog.errorLog(TAG, message);
    }

    public static void error(String tag, String msg) {
        WTLog.errorLog(tag, "[-] Error : " + msg);
    }

    public static void warning(String tag, String msg) {
        WTLog.warningLog(tag, "[-] Warn : " + msg);
    }
}
