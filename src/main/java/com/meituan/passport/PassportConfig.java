package com.meituan.passport;

/**
 * Passport's sign-in settings as the host app chooses them; this app chooses none, so the SDK's
 * defaults hold: the plain login mode (no one-step login-or-register) and no forced sign-up.
 */
public final class PassportConfig {

    private PassportConfig() {
    }

    /** Whether an SMS sign-in also signs up a phone with no account (mode 2). */
    public static boolean isLoginModeEnabled() {
        return false;
    }

    /** Whether the strict mode is always the plain one, whatever the login mode says. */
    public static boolean isForceRegisterMode() {
        return false;
    }

    /** Whether a code sign-in asks the service to keep the session long ("remember me"): no. */
    public static boolean isKeepSession() {
        return false;
    }

    /** The days a kept session lasts, sent when isKeepSession holds. */
    public static int getKeepSessionValue() {
        return 30;
    }

    /** Whether the code is asked for the carrier's own number (one-tap); there is no carrier SDK here. */
    public static boolean isUseDefault() {
        return false;
    }

    /** The carrier of the SIM (0 none known). */
    public static int getOperator() {
        return 0;
    }
}
