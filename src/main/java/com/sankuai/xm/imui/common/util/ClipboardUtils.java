/*
 * Each method is static and stands alone: it reads only the given context's resources or system
 * services, or the device clock, and keeps nothing between calls, so the helpers can be called in
 * any order.
 */
package com.sankuai.xm.imui.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The IM screens' small helpers: copying a text, dp to pixels, the screen's width, a file's size
 * and a session's time label.
 */
public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service or a null text leaves the clipboard as it was and raises no
        // error.
        if (clipboard != null && text != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5, plus 0.5 gives 28.0, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String formatFileSize(long size) {
        return SizeFormatter.formatSize(size);
    }

    /** Today "HH:mm", yesterday "昨天", this year "MM-dd", else "yyyy-MM-dd". */
    public static String formatTime(Context context, long time, Locale locale) {
        if (DateUtils.isToday(time)) {
            return new SimpleDateFormat("HH:mm", locale).format(new Date(time));
        }
        // A time from yesterday plus one day falls today, so this check catches yesterday; times
        // from today already returned above.
        if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            return "昨天";
        }
        SimpleDateFormat year = new SimpleDateFormat("yyyy", locale);
        // The years are compared as formatted strings in the same locale, so any time outside the
        // current year, earlier or later, gets the full date.
        String pattern = year.format(new Date(time)).equals(year.format(new Date())) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }
}
