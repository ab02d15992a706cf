/*
 * Static helpers that read device, display and app facts from Android system services, convert
 * units and durations, compute distances and format timestamps for display. Most methods stand
 * alone and take a Context only to reach a system service or resources. The one piece of shared
 * state is the Vibrator cached in mVibrater. Both Vibrate overloads create it on first use, and
 * stopVibrate cancels and clears it, so the next Vibrate looks the service up again. Both
 * isBackground overloads treat a locked screen as background by calling isLockScreen.
 */
package com.sankuai.xm.ui.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PhoneHelper {

    /**
     * Equatorial earth radius in kilometres; getDistance multiplies by it to get kilometres before
     * converting to metres.
     */
    private static final double EARTH_RADIUS = 6378.137;

    /**
     * Vibrator cached across calls; null until a Vibrate call looks it up, and reset to null by
     * stopVibrate.
     */
    private static Vibrator mVibrater = null;


    /**
     * Integer codes for phone makers, with 0 for an unrecognised one.
     */
    public final static int PHONE_UNKNOWN = 0;

    public final static int PHONE_XIAOMI = 1;

    public final static int PHONE_SAMSUNG = 2;

    public final static int PHONE_HUAWEI = 3;

    public final static int PHONE_LENOVO = 4;

    public final static int PHONE_HTC = 5;

    public final static int PHONE_ZTE = 6;

    /**
     * Returns the line number the SIM reports, or null when the telephony service or the number is
     * unavailable.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr == null) {
            return null;
        }
        String phone = mgr.getLine1Number();
        // Any number containing that country prefix loses its first three characters, so "+86123"
        // becomes "123"; the cut is by position, not by where the prefix was found.
        if (phone != null && phone.contains("+86")) {
            return phone.substring(3);
        }
        return phone;
    }

    /**
     * Raw pixel width of the default display, read through the older Display getter.
     */
    public static int getPhoneWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    public static int getPhoneHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Returns the logical density factor of the default display, for example 2.0 at 320 dpi.
     */
    public static float getPhoneDensity(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        float density = metric.density;
        int densityDpi = metric.densityDpi;
        return density;
    }

    /**
     * d must be a BitmapDrawable; any other Drawable type makes the cast throw ClassCastException.
     */
    public static Bitmap drawable2Bitmap(Drawable d) {
        BitmapDrawable bd = (BitmapDrawable) d;
        Bitmap bm = bd.getBitmap();
        return bm;
    }

    /**
     * Formats a count of seconds with zero-padded minutes and seconds; hours appear, unpadded,
     * only when at least one full hour is present. For 65 the result is "01:05" and for 3725 it is
     * "1:02:05".
     */
    public static String getTimeFormat(int second) {
        String strMinute;
        String strSecond;
        int mSecond = second % 60;
        int mMinute = (second % 3600) / 60;
        int mHour = second / 3600;
        if (mMinute < 10) {
            strMinute = "0" + mMinute;
        } else {
            strMinute = "" + mMinute;
        }
        if (mSecond < 10) {
            strSecond = "0" + mSecond;
        } else {
            strSecond = "" + mSecond;
        }
        if (mHour > 0) {
            return mHour + ":" + strMinute + ":" + strSecond;
        } else {
            return strMinute + ":" + strSecond;
        }
    }

    /**
     * Great-circle distance in metres between two points given in degrees, by the haversine
     * formula. Two points one degree of latitude apart give about 111.3195 km, returned as
     * 111319.5 m.
     */
    public static double getDistance(double lat1, double lot1, double lat2, double lot2) {
        double radLat1 = (lat1 * Math.PI / 180.0);
        double radLat2 = (lat2 * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lot1 * Math.PI / 180.0) - (lot2 * Math.PI / 180.0);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places of a kilometre before scaling, so the metres keep at most
        // one decimal digit, apart from floating-point error.
        s = Math.round(s * 10000) / 10000.0;
        s = s * 1000;
        return s;
    }

    /**
     * Treats the build as an emulator when the product name is exactly "sdk" or contains "_sdk" or
     * "sdk_"; any other name, or a null one, gives false.
     */
    public static boolean isEmulator() {
        boolean isEmulator = false;
        if (Build.PRODUCT != null) {
            isEmulator = Build.PRODUCT.equals("sdk") || Build.PRODUCT.contains("_sdk") || Build.PRODUCT.contains("sdk_");
        }
        return isEmulator;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the versionName from the package manager, or "" when it is null, empty or the lookup
     * throws.
     */
    public static String getAppVersionName(Context context) {
        String name = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            name = pi.versionName;
            if (name == null || name.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            ProtoLog.e("PhoneHelper.getAppVersionName,VersionInfo, Exception:" + e);
        }
        return name;
    }

    /**
     * Returns the versionCode from the package manager, or 0 when the lookup throws.
     */
    public static int getAppVersion(Context context) {
        int ver = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ver = pi.versionCode;
        } catch (Exception e) {
            ProtoLog.e("PhoneHelper.getAppVersion,VersionInfo, Exception:" + e);
        }
        return ver;
    }

    /**
     * True only on API 14 or later and when the device has a default NFC adapter.
     */
    public static boolean isSupportNFC(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
            if (adapter == null) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Vibrates once for the given duration, reusing the cached Vibrator. The service and its
     * hasVibrator check are consulted only while the cache is null; a later call with a non-null
     * cache vibrates without checking again.
     */
    public static void Vibrate(Context context, long milliseconds) {
        ProtoLog.e("PhoneHelper.getAppVersionName,Vibrate, milliseconds = " + milliseconds);
        if (mVibrater == null) {
            mVibrater = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrater == null || !mVibrater.hasVibrator()) {
                ProtoLog.e("PhoneHelper.vibrate, doesn't support vibrate.");
                return;
            }
        }
        mVibrater.vibrate(milliseconds);
    }

    /**
     * Plays the on/off timing pattern once; the repeat index -1 tells Vibrator not to loop.
     */
    public static void Vibrate(Context context, long[] patterns) {
        ProtoLog.e("PhoneHelper.Vibrate, patterns = " + patterns);
        if (mVibrater == null) {
            mVibrater = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrater == null || !mVibrater.hasVibrator()) {
                ProtoLog.e("PhoneHelper.vibrate, doesn't support vibrate.");
                return;
            }
        }
        mVibrater.vibrate(patterns, -1);
    }

    /**
     * Does nothing unless a Vibrate call has cached a Vibrator. Otherwise it looks the service up
     * again, cancels any running vibration and clears the cache, so the next Vibrate repeats the
     * lookup.
     */
    public static void stopVibrate(Context context) {
        ProtoLog.e("PhoneHelper.stopVibrate");
        if (mVibrater != null) {
            mVibrater = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrater == null || !mVibrater.hasVibrator()) {
                ProtoLog.e("PhoneHelper.stopVibrate, doesn't support vibrate.");
                return;
            } else {
                mVibrater.cancel();
                mVibrater = null;
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding by adding 0.5 before the int cast
     * truncates: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: at density 2.0, 15 px gives 7.5 + 0.5 = 8 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Like px2dip but divides by scaledDensity, which also reflects the user's font size setting.
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static void printOutPx2dip(Context ctx) {
    }
    
    /**
     * Reads the status bar dimension id from the platform's internal resource class by reflection
     * and resolves it to pixels. Any failure along the way is printed and leaves the result at 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * True when the keyguard is showing and restricting input; false if the keyguard service is
     * missing.
     */
    public static boolean isLockScreen(Context context) {
        KeyguardManager key = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        return key != null && key.inKeyguardRestrictedInputMode();
    }

    /**
     * With the screen locked the app counts as background. Otherwise it scans running processes
     * for the one named after the package, which is background only when its importance is exactly
     * IMPORTANCE_BACKGROUND. If no process matches, the result is false.
     */
    public static boolean isBackground(Context context) {
        boolean background = true;
        if (!PhoneHelper.isLockScreen(context)) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                        background = false;
                    }
                    return background;
                }
            }
            // own process not listed
            return false;
        }
        return background;
    }

    /**
     * Looks up the named process, which counts as background when its importance is
     * IMPORTANCE_BACKGROUND or the screen is locked. When no process has that name the result is
     * false, even on a locked screen.
     */
    public static boolean isBackground(Context context, String processName) {
        boolean background = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(processName)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND || PhoneHelper.isLockScreen(context)) {
                    background = true;
                }
                break;
            }
        }
        return background;
    }

    /**
     * Compares the exact class name against at most 50 running services reported by
     * ActivityManager; a service beyond that limit is not found.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager;
        activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(50);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    
    /**
     * Writes the never-sleep Wi-Fi policy into system settings only on API 17 or lower; on newer
     * versions nothing happens.
     */
    public static void setWIFINeverSleep(Context ctx) {
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.System.putInt(ctx.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
        }
        
    }

    /**
     * Formats the timestamp in the default time zone as "yyyy-MM-dd HH:mm", then trims it by
     * position. Another year keeps the whole text, today keeps only "HH:mm" from index 11, and any
     * other day this year keeps "MM-dd HH:mm" from index 5.
     */
    public static String getDateFormat(long millsec) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(millsec);
        Date date_now = new Date(System.currentTimeMillis());
        String time = format.format(date);
        String str_show_time = null;
        if (date.getYear() != date_now.getYear()) {
            str_show_time = time;
        } else if (date.getMonth() == date_now.getMonth() && date.getDate() == date_now.getDate()) {
            str_show_time = time.substring(11);
        } else {
            str_show_time = time.substring(5);
        }
        return str_show_time;
    }

    /**
     * Same three cases as getDateFormat, but shorter. Another year shows the four year digits plus
     * a suffix character, today shows "HH:mm", and other days show the month and day digits, each
     * followed by its own suffix character.
     */
    public static String getDateFormatForChatList(long millsec) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(millsec);
        Date date_now = new Date(System.currentTimeMillis());
        String time = format.format(date);
        String str_show_time = null;
        if (date.getYear() != date_now.getYear()) {
            str_show_time = time.substring(0, 4) + "年";
        } else if (date.getMonth() == date_now.getMonth() && date.getDate() == date_now.getDate()) {
            str_show_time = time.substring(11);
        } else {
            str_show_time = time.substring(5, 7) + "月" + time.substring(8, 10) + "日";
        }
        return str_show_time;
    }

    /**
     * True on API 14 or later.
     */
    public static boolean isSupportVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }

}
