/*
 * Reports facts about the device and the app: the height of an on-screen navigation bar in
 * density-independent units, the app's label, and a maximum screen brightness value.
 * getSoftMenuBarHeight reads the bar height from the platform "navigation_bar_height" dimen. It
 * takes the screen and window heights from DisplayMetricsHolder and may raise the window height
 * when a global full-screen setting is on. It reports the bar only when the screen is taller than
 * the window by at least the bar's height. The app label is kept in a static field once it has
 * been loaded as a non-empty string.
 */
package com.meituan.doraemon.api.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;

import java.util.Locale;

/**
 * 设备相关的工具类
 */
public class DeviceUtils {

    private static final String TAG = "Doraemon-DeviceUtils";

    static {
        b.a("a30a594d099284037e86cc4fdc23f26a");
    }

    /**
     * Divides the bar's pixel height by screen density, so 126 px at density 3.0 gives 42.0. It
     * returns 0 whenever isNavigationBarExist says there is no bar.
     */
    public static double getSoftMenuBarHeight(Context context) {
        int navigationBarHeight = getNavigationBarHeight(context);
        DisplayMetrics wm = DisplayMetricsHolder.getWindowDisplayMetrics();
        DisplayMetrics dm = DisplayMetricsHolder.getScreenDisplayMetrics();
        // The window height is adjusted before the comparison, so a window height that already
        // includes the bar makes the bar count as absent.
        int realMetrics = getRealWindowHeightPixels(context, dm.heightPixels, wm.heightPixels, navigationBarHeight);
        // Example: screen 2340, window 2214, bar 126 gives 2340 - 2214 = 126, which is at least
        // 126, so a bar is reported.
        boolean hasNavigationBar = isNavigationBarExist(dm.heightPixels, realMetrics, navigationBarHeight);
        return hasNavigationBar ? navigationBarHeight / (dm.density) : 0;

    }

    /**
     * Looks the dimen up by name. A null context, a missing resource (id 0) or any thrown error
     * yields 0, and isNavigationBarExist then treats the bar as absent.
     */
    private static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                return context.getResources().getDimensionPixelSize(id);
            }
        } catch (Throwable t) {
            MCLog.codeLog(TAG, t);
        }
        return 0;
    }


    /**
     * 全面屏模式下修正窗口高度
     *
     * @param context
     * @param screenHeightPixels     屏幕高度
     * @param realWindowHeightPixels 窗口高度
     * @param navigationBarHeight    虚拟按键高度
     * @return 修正后的窗口高度
     */
    private static int getRealWindowHeightPixels(Context context, int screenHeightPixels, int realWindowHeightPixels, int navigationBarHeight) {
        try {
            // The setting defaults to 0 when absent. A nonzero value selects the full-screen case
            // that the method's comment describes.
            boolean isXiaoMiFullScreen = Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
            if (isXiaoMiFullScreen) {
                //加上虚拟按键高度后不超过屏幕高度时，把虚拟按键高度计入窗口高度
                if (navigationBarHeight >= 0 && (navigationBarHeight + realWindowHeightPixels <= screenHeightPixels)) {
                    realWindowHeightPixels = realWindowHeightPixels + navigationBarHeight;
                }
            }
        } catch (Throwable t) {
            // On any failure the window height is returned unchanged.
            MCLog.codeLog(TAG, t);
        }
        return realWindowHeightPixels;
    }

    /**
     * 判断屏幕是否存在虚拟按键
     *
     * @param heightPixels     屏幕高度
     * @param windowHeight     屏幕去掉虚拟按键的高度
     * @param navigationHeight 虚拟按键高度
     * @return
     */
    private static boolean isNavigationBarExist(int heightPixels, int windowHeight, int navigationHeight) {
        // Non-positive heights, including the 0 fallback from getNavigationBarHeight, mean no bar.
        if (navigationHeight <= 0) {
            return false;
        }
        return heightPixels - windowHeight >= navigationHeight;
    }

    /**
     * Loads the label only while mAppName is empty, so an empty or failed load is retried on the
     * next call. After a failure the stack trace is printed and the current value, possibly empty,
     * is returned.
     */
    public static String getAppName(Context ctx) {
        try {
            if (TextUtils.isEmpty(mAppName)) {
                ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                mAppName = applicationInfo.loadLabel(ctx.getPackageManager()) + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mAppName;
    }

    /**
     * Holds the label for getAppName; the empty string means it has not been loaded yet.
     */
    private static String mAppName = "";

    /**
     * 获取最大亮度
     */
    public static double getMaximumScreenBrightnessSetting(Context context) {
        String manufacturer = null;
        // A null manufacturer stays null, so the device check is skipped and 255 is returned.
        if (android.os.Build.MANUFACTURER != null) {
            manufacturer = android.os.Build.MANUFACTURER.toLowerCase(Locale.getDefault());
        }

        double maxBrightness = 255;

        if (null != context && null != manufacturer) {
            if (manufacturer.contains("xiaomi")) {
                Resources res = context.getResources();
                int resId = res.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
                int brightness = res.getInteger(resId);
                if (brightness > maxBrightness) {
                    maxBrightness = brightness;
                }
            }
        }
        return maxBrightness;
    }

}
