package com.meituan.android.uitool.biz.uitest.utils;

import android.util.DisplayMetrics;

import com.meituan.android.uitool.utils.ApplicationSingleton;

/**
 * Draws the app at the design's density while the tool runs: the density set in the tool's
 * settings replaces the app's (text scaled alike), and the app's own comes back when the tool
 * closes. With no design density set, nothing changes.
 */
public final class DensityManager {
    private static float density;
    private static float scaledDensity;
    private static int densityDpi;
    private static boolean overridden;

    private DensityManager() {
    }

    public static void enableDensityOverride() {
        float target = UeToolConfig.getDensity();
        if (target <= 0 || ApplicationSingleton.getApplicationContext() == null) {
            return;
        }
        DisplayMetrics metrics = ApplicationSingleton.getApplicationContext().getResources().getDisplayMetrics();
        if (!overridden) {
            density = metrics.density;
            scaledDensity = metrics.scaledDensity;
            densityDpi = metrics.densityDpi;
            overridden = true;
        }
        metrics.scaledDensity = target * (scaledDensity / density);
        metrics.density = target;
        metrics.densityDpi = (int) (target * DisplayMetrics.DENSITY_DEFAULT);
    }

    public static void restoreDensity() {
        if (!overridden || ApplicationSingleton.getApplicationContext() == null) {
            return;
        }
        DisplayMetrics metrics = ApplicationSingleton.getApplicationContext().getResources().getDisplayMetrics();
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
        overridden = false;
    }
}
