/*
 * Gathers device and app facts from Android system services: the app label and version, carrier,
 * screen size and state, debug flag, and a stable device identifier. getDeviceId reads a cached
 * Base64 id from Prefs. If none is cached it asks readDeviceId for the IMEI or ANDROID_ID, uses a
 * random UUID as a last resort, and caches the result through saveDeviceId. buildDeviceKey appends
 * a fixed separator and the entity type to either the cached id or an uncached hardware id. Most
 * lookups catch their own exceptions and fall back to "", 0 or false.
 */
package com.sankuai.xm.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.Prefs;
import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.log.Logger;

import java.util.UUID;

public class PhoneHelper {
    static {
        PaladinResources.register("bb04a65106658ed45c9cafeeeffb6a27");
    }

    public static String getAppLabel(Context context, String packageName) {
        String label = "";
        try {
            // Any failure, such as an unknown package, leaves the label as "".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 16384);
            label = context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
        } catch (Exception e) {
        }
        return label;
    }

    // 3: CMCC, 2: CUCC, 1: CTCC, 0: unknown
    public static int getIspType(Context context) {
        try {
            // A missing IMSI or any exception, for example a missing permission, falls through to
            // 0.
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            if (imsi != null) {
                if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                    return 3;
                }
                if (imsi.startsWith("46001")) {
                    return 2;
                }
                if (imsi.startsWith("46003")) {
                    return 1;
                }
            }
        } catch (Exception ex) {
            Logger.error(PhoneHelper.class, "PhoneHelper.getIspReal, ex=" + ex.toString());
        }
        return 0;
    }

    public static String getDeviceKey(Context context, short entityType) {
        // Uses the cached and persisted id, so the key stays the same across calls once an id is
        // stored.
        return buildDeviceKey(context, entityType, true);
    }

    public static String buildDeviceKey(Context context, short entityType, boolean forceDeviceId) {
        String did;
        if (forceDeviceId) {
            did = getDeviceId(context);
        } else {
            did = readDeviceId(context);
            if (TextUtils.isEmpty(did)) {
                return "";
            }
        }
        // Example: device id "abc" with entityType 5 gives "abc_1_5".
        return did + "_1_" + entityType;
    }

    public static String getDeviceId(Context context) {
        // Prefs must be initialized with a context before it is read or edited.
        Prefs.getInstance().init(context);
        String deviceId = Prefs.getInstance().getString("NEW_DX_SDK_DEVICE_ID_2", null);
        if (!TextUtils.isEmpty(deviceId)) {
            // The stored form is Base64 with flag 2, the same flag saveDeviceId encodes with, so
            // it decodes back to the original id.
            deviceId = new String(Base64.decode(deviceId, 2));
            Logger.info(PhoneHelper.class, "PhoneHelper get deviceId=" + deviceId);
        } else {
            deviceId = readDeviceId(context);
            if (TextUtils.isEmpty(deviceId)) {
                // A random UUID is only stable because it is saved right after. If the save fails,
                // the next call generates a different id.
                deviceId = UUID.randomUUID().toString();
                Logger.info(PhoneHelper.class, "uuid deviceId=" + deviceId);
            }
            if (Prefs.getInstance().edit() == null) {
                Prefs.getInstance().init(context);
            }
            saveDeviceId(context, deviceId);
            Logger.info(PhoneHelper.class, "save deviceId=" + deviceId);
        }
        return deviceId;
    }

    // Reads IMEI where allowed, falling back to ANDROID_ID.
    private static String readDeviceId(Context context) {
        String did = "";
        try {
            // The IMEI is only tried on API level P or lower, and only with phone-state
            // permission. Otherwise did stays "" and ANDROID_ID is used.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && PermissionUtils.hasPhoneStatePermission(context)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    did = tm.getDeviceId();
                    Logger.info(PhoneHelper.class, "imei deviceId=" + did);
                }
            }
        } catch (Throwable throwable) {
            Logger.error(PhoneHelper.class, "PhoneHelper getDeviceIdWithoutCache:" + throwable.toString());
        }
        if (TextUtils.isEmpty(did)) {
            try {
                did = Settings.Secure.getString(context.getContentResolver(), "android_id");
                Logger.info(PhoneHelper.class, "PhoneHelper android id deviceId=" + did);
            } catch (Throwable throwable2) {
                Logger.error(PhoneHelper.class, "PhoneHelper getDeviceIdWithoutCache:" + throwable2.toString());
            }
        }
        return did;
    }

    private static void saveDeviceId(Context context, String deviceId) {
        try {
            SharedPreferences.Editor editor = Prefs.getInstance().edit();
            if (editor != null) {
                String savedId = Base64.encodeToString(deviceId.getBytes(), 2);
                // Drops the older key and writes the encoded id under the key getDeviceId reads,
                // so only one form stays stored.
                Prefs.apply(editor.remove("NEW_DX_SDK_DEVICE_ID"));
                Prefs.apply(editor.putString("NEW_DX_SDK_DEVICE_ID_2", savedId));
            }
        } catch (Exception e) {
        }
    }

    public static String getAppVersionName(Context context) {
        String appVersionName = "";
        try {
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Logger.info(PhoneHelper.class, "getAppVersionName, version = " + appVersionName);
            // A null or empty versionName is normalized to "".
            if (appVersionName == null || appVersionName.length() <= 0) {
                return "";
            }
            return appVersionName;
        } catch (Exception ex) {
            Logger.error(PhoneHelper.class, "VersionInfo, Exception:" + ex);
            return appVersionName;
        }
    }

    public static Point getScreenSize(Context context) {
        Point outSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // If no WindowManager is available, the returned point stays at (0, 0).
            windowManager.getDefaultDisplay().getSize(outSize);
        }
        return outSize;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isScreenOff(Context context) {
        boolean result = false;
        if (context == null) {
            return false;
        }
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Returns true only when a PowerManager exists and reports the screen off. A null
            // context or any failure gives false.
            if (powerManager != null && !powerManager.isScreenOn()) {
                result = true;
            }
            return result;
        } catch (Throwable tr) {
            Logger.error("PhoneHelper", tr.toString());
            return false;
        }
    }

    public static String getCarrierName(Context context) {
        String carrierName = "";
        if (context == null) {
            return "";
        }
        try {
            // A null subscriber id throws inside the try and is caught, so the result is "".
            // Prefixes that match no branch also leave "".
            String subscriberId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002") || subscriberId.startsWith("46007")) {
                carrierName = context.getString(R.string.xm_sdk_cmcc);
            } else if (subscriberId.startsWith("46001") || subscriberId.startsWith("46006")) {
                carrierName = context.getString(R.string.xm_sdk_cucc);
            } else if (subscriberId.startsWith("46003") || subscriberId.startsWith("46005")) {
                carrierName = context.getString(R.string.xm_sdk_ctcc);
            }
        } catch (Exception e) {
        }
        return carrierName;
    }

    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                // Reads the debuggable bit from the manifest flags. A missing ApplicationInfo
                // counts as not debuggable.
                debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
            return debuggable;
        } catch (Exception e) {
            return false;
        }
    }

    public static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) ((dpValue * context.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
