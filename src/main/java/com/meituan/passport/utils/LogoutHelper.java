package com.meituan.passport.utils;

import android.content.Context;

/**
 * Clears what the last sign-out left once it has been reported: the logout info the user
 * center keeps for the report.
 */
public final class LogoutHelper {

    private static final LogoutHelper INSTANCE = new LogoutHelper();

    private LogoutHelper() {
    }

    public static LogoutHelper getInstance() {
        return INSTANCE;
    }

    public void handle(Context context) {
        context.getApplicationContext().getSharedPreferences("passport_user_center", Context.MODE_PRIVATE)
                .edit().remove("logout_info").apply();
    }
}
