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
}
