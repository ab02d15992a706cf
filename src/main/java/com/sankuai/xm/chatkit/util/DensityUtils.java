/*
 * Static helpers that read the context's display metrics and configuration, size views, show or
 * hide the soft keyboard through InputMethodManager, and format a message time. Nothing is cached:
 * each call reads the current metrics, so results follow a rotation or a density change.
 */
package com.sankuai.xm.chatkit.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen sizes, dp conversion, the soft keyboard and the chat's time label.
 */
public class DensityUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative dp: 10dp at
        // density 1.5 gives 15 + 0.5 = 15.5, which becomes 15; at density 2.75 it gives 27.5 + 0.5
        // = 28.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** A colour is light when its perceived brightness is above the middle. */
    public static boolean isLightColor(int color) {
        // Weighted brightness with alpha ignored: pure red scores 0.299 × 255 ≈ 76 and is dark,
        // while yellow (255, 255, 0) scores about 226 and is light.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness > 127.5;
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view that has no layout params yet gets a plain ViewGroup.LayoutParams, full width
            // and the given height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static void showSoftInput(Activity activity, View view, int flags) {
        if (activity == null || view == null) {
            return;
        }
        // showSoftInput acts on the view that holds focus, so focus is taken first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, flags);
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view's window token still identifies the activity
            // window, so hiding still works.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    /**
     * The keyboard shows when the window's visible part is shorter than its root view by more
     * than a quarter of the screen.
     */
    public static boolean isSoftInputShown(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        View root = ((Activity) context).getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Example: a root 2000 high whose visible part ends at 1200 hides 800; on a 2000-pixel
        // screen the threshold is 500, so the keyboard counts as shown.
        int hidden = root.getHeight() - visible.bottom;
        return hidden > context.getResources().getDisplayMetrics().heightPixels / 4;
    }

    /** Today "HH:mm", this year "MM-dd HH:mm", else "yyyy-MM-dd HH:mm". */
    public static String formatTimestamp(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        String pattern;
        // The year is compared before the day, so the same day of another year still gets the full
        // date.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        // A new SimpleDateFormat is built on each call, so no instance is shared between threads.
        // Locale.CHINA fixes the output whatever the device language is.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp));
    }
}
