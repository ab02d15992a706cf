/*
 * Stores the printer permission flag and print count in PreferenceHelper's shared file, and
 * combines the flag with PrinterUtils.ifPrintEnvReady in isPrintReady.
 */
package com.dianping.utils;

import android.content.Context;

import com.dianping.base.app.NovaApplication;

public class PrintSettings {

    /**
     * These are keys inside the PreferenceHelper file; renaming them orphans values already
     * stored.
     */
    private static final String KEY_PRINTER_PERMISSION = "com_dianping_print_permission";
    private static final String KEY_PRINTER_COUNT = "com_dianping_print_count";
    private static int cachedCount = Integer.MIN_VALUE;

    static {
        com.meituan.android.paladin.b.a("dda32360f6a58dc237899f1b93ca7e7c");
    }

    public static void setPrintPermission(Context context, boolean bool) {
        PreferenceHelper.putBoolean(context, KEY_PRINTER_PERMISSION, bool);
    }

    public static boolean hasPrintPermission() {
        // Reads through the application instance rather than a caller context, and an unset flag
        // counts as permitted.
        return PreferenceHelper.getBoolean3(NovaApplication.instance(), KEY_PRINTER_PERMISSION, true);
    }

    public static void setPrintCount(Context context, int number) {
        PreferenceHelper.putInt(context, KEY_PRINTER_COUNT, number);
    }

    public static int getPrintCount(Context context) {
        // An unset count reads as 1.
        return PreferenceHelper.getInt2(context, KEY_PRINTER_COUNT, 1);
    }

    /**
     * The permission is checked first, so PrinterUtils.ifPrintEnvReady() is not called when permission is
     * false.
     */
    public static boolean isPrintReady() {
        return hasPrintPermission()  && PrinterUtils.ifPrintEnvReady();
    }
}
