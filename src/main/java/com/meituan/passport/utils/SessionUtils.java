package com.meituan.passport.utils;

import android.content.Context;

/**
 * The face check session of a face sign-in application: the request code of the check under way,
 * kept in the passport's preferences until the application ends (passed, or given up by the user).
 */
public final class SessionUtils {

    private static final String PREFS = "passport_face_session";
    private static final String KEY = "request_code";

    private SessionUtils() {
    }

    public static void setSession(Context context, String requestCode) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, requestCode).apply();
    }


    public static void clearSession(Context context) {
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply();
        }
    }
}
