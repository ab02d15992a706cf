package com.meituan.android.common.dfingerprint.utils.log;

/**
 * Where the security SDK's own failures go besides the log (the app's crash reporter).
 */
public interface IMTGuardCrashLogReporter {

    void report(Throwable t);
}
