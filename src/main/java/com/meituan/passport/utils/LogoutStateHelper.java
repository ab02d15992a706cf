package com.meituan.passport.utils;

/**
 * Whether a sign-out is under way; a new sign-in ends it.
 */
public final class LogoutStateHelper {

    private static final LogoutStateHelper INSTANCE = new LogoutStateHelper();

    private volatile boolean loggingOut;

    private LogoutStateHelper() {
    }

    public static LogoutStateHelper getInstance() {
        return INSTANCE;
    }

    public void start() {
        loggingOut = true;
    }

    public boolean isLoggingOut() {
        return loggingOut;
    }

    public void reset() {
        loggingOut = false;
    }
}
