package com.meituan.passport.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.dianping.dppos.R;

/**
 * The colours and sizes of passport's screens: its theme colour (buttons, letters, the status bar),
 * the colour of its icons and plain text, and dp in pixels.
 */
public final class PassportThemeUtils {

    private PassportThemeUtils() {
    }

    public static int getThemeColor(Context context) {
        return ContextCompat.getColor(context, R.color.passport_theme_color);
    }

    public static int getIconTintColor(Context context) {
        return ContextCompat.getColor(context, R.color.passport_icon_tint_color);
    }

    /** The colour of a dialog's button the user is expected to press. */
    public static int getEmphasisTextColor(Context context) {
        return getThemeColor(context);
    }

    /** The colour of a dialog's other buttons. */
    public static int getNormalTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.passport_normal_text_color);
    }

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Colours the screen's status bar: the given colour, or the theme colour when none is given. */
    public static void setStatusBar(Activity activity, Integer color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        activity.getWindow().setStatusBarColor(color != null ? color : getThemeColor(activity));
    }
}
