/*
 * Static helpers that show a snackbar anchored to a view or to an activity. The shorter overloads
 * fill in a duration of -1 and Gravity.CENTER, then call the four-argument forms. Those build a
 * SnackbarBuilder, set the gravity and show it. Only the activity path checks for null; on null it
 * logs the message and shows nothing.
 */
package com.dianping.bizcomponent.util.snackbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.dianping.codelog.NovaCodeLog;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

public final class BizSnackBarUtil {

    static {
        b.a("af98e167344ebfc13a6c45b6c4c0ccb3");
    }

    private BizSnackBarUtil() {
        // Throwing here blocks instantiation even when the private constructor is reached through
        // reflection.
        throw new IllegalStateException("BizSnackBarUtil can not be instanced");
    }

    public static void show(View view, String tip) {
        show(view, tip, -1);
    }

    public static void show(Activity activity, String tip) {
        show(activity, tip, -1);
    }

    public static void show(View view, String tip, int duration) {
        show(view, tip, duration, Gravity.CENTER);
    }

    public static void show(Activity activity, String tip, int duration) {
        show(activity, tip, duration, Gravity.CENTER);
    }

    public static void show(View view, String tip, int duration, int gravity) {
        new SnackbarBuilder(view, tip, duration).setGravity(gravity).show();
    }

    public static void show(Activity activity, String tip, int duration, int gravity) {
        if (activity == null) {
            NovaCodeLog.e(BizSnackBarUtil.class, "Activity cannot be null. message : " + tip);
            return;
        }

        new SnackbarBuilder(activity, tip,
                duration).setGravity(gravity).show();
    }
}
