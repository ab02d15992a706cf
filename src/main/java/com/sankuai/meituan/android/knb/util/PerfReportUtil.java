/*
 * Keeps report strings in a private SharedPreferences file, each stored under its own index as the
 * key ("0", "1", ...), with the item count kept as a string under a separate key. addReportItem
 * appends one item, shouldReport tells whether enough items have built up, and getAllReportItems
 * returns every stored item and then empties the file. stringToGzipData gzip-compresses a string
 * into a byte array.
 */
package com.sankuai.meituan.android.knb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public final class PerfReportUtil {

    private static final String REPORT_NAME = "fe_report";
    private static final String KEY_REPORT_COUNT = "report_count";

    /**
     * shouldReport returns true once 20 or more items are stored.
     */
    private static final int COUNT = 20;

    public static void addReportItem(Context context, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(REPORT_NAME, Context.MODE_PRIVATE);
        // The current count is also the next free index: with count 3, the value goes under key
        // "3" and the count becomes "4".
        int count = getReportCount(preferences);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_REPORT_COUNT, String.valueOf(count + 1));
        editor.putString(String.valueOf(count), value);
        editor.apply();
    }

    public static List<String> getAllReportItems(Context context) {
        if (context == null) {
            return null;
        }
        List<String> newList = new ArrayList<>();
        final SharedPreferences preferences = context.getSharedPreferences(REPORT_NAME, Context.MODE_PRIVATE);
        final int count = getReportCount(preferences);
        for (int i = 0; i < count; i++) {
            // An index with no stored value is read as an empty string, so the list always has
            // exactly count entries.
            newList.add(preferences.getString(String.valueOf(i), ""));
        }

        final SharedPreferences.Editor editor = preferences.edit();
        // Clearing removes every item along with the count, then the count is written back as "0".
        // apply updates memory at once and writes to disk in the background.
        editor.clear();
        editor.putString(KEY_REPORT_COUNT, String.valueOf(0));
        editor.apply();

        return newList;
    }

    private static int getReportCount(SharedPreferences preferences) {
        String count = preferences.getString(KEY_REPORT_COUNT, "0");

        int intCount = 0;

        try {
            // A count that is not a number is read as 0, so the next added item is stored under
            // key "0".
            intCount = Integer.parseInt(count);
        } catch (Exception e) {
            // falls back to 0
        }
        return intCount;
    }

    public static boolean shouldReport(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(REPORT_NAME, Context.MODE_PRIVATE);
        int count = getReportCount(preferences);
        return count >= COUNT;
    }

    public static byte[] stringToGzipData(String string, String charset) {
        // A null or empty string returns null rather than an empty gzip stream.
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        byte[] data = null;

        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }

        ByteArrayOutputStream bos = null;
        GZIPOutputStream gzip = null;
        try {
            bos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bos);
            gzip.write(string.getBytes(charset));
            gzip.flush();
            bos.close();
            // Closing the gzip stream writes its trailer, so toByteArray must come after it;
            // closing the ByteArrayOutputStream first has no effect.
            gzip.close();
            data = bos.toByteArray();
        } catch (IOException e) {
            data = null;
        } finally {

            try {
                if (bos != null) {
                    bos.close();
                }
                if (gzip != null) {
                    gzip.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }

        return data;
    }
}
