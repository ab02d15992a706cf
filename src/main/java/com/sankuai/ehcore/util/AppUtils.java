/*
 * Gathers app and device facts for the core library: the debug flag, the app key and tag, package
 * and version names, the device UUID, a default SharedPreferences switch, and whether remote Horn
 * config lists this device's model or SDK level. The key and tag come from EhCore's callback when
 * one is set, and otherwise fall back to values derived from EhCore's shared context. Most getters
 * catch exceptions, log them through EhLogger and return "" or false instead of throwing, so
 * callers should read an empty string as unknown.
 */
package com.sankuai.ehcore.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dianping.app.DeviceInfo;
import com.google.gson.JsonArray;
import com.meituan.uuid.GetUUID;
import com.sankuai.ehcore.EhCore;
import com.sankuai.ehcore.horn.HornConfig2;
import com.sankuai.ehcore.tools.EhLogger;

/**
 * 应用相关帮助类。
 */

public final class AppUtils {
    static {
        com.meituan.android.paladin.b.a("35ccce78f47904fa6b1a6fdfe291f166");
    }

    private AppUtils() {

    }

    /**
     * 当前应用是否为debug版本。
     */
    public static boolean isDebuggable() {
        boolean isDebuggable = false;
        try {
            // Masks FLAG_DEBUGGABLE out of the application flags; if that throws, the result stays
            // false.
            isDebuggable = ((EhCore.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
        }
        return isDebuggable;
    }

    /**
     * 当前应用是否为debug或内部测试版。
     */
    public static boolean isDebugOrInternal() {
        try {
            // 内部测试渠道与空的渠道名比较
            return isDebuggable() || "meituaninternaltest".equals("");
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
        }
        return false;
    }

    /**
     * Joins the simple class name directly to the decimal hashCode with no separator, for example
     * "Application12345"; null gives "".
     */
    public static String describeObject(Object o) {
        if (o == null) {
            return "";
        }
        String pattern = o.getClass().getSimpleName() + o.hashCode();
        return pattern;
    }

    /**
     * ehcore 透传用的appkey。业务方未设置时返回包名。
     */
    public static String getAppKey() {
        try {
            // When a callback is set, its app id is returned exactly as it reports it, and the
            // package name is not consulted.
            if (EhCore.getCallback() != null) {
                return EhCore.getCallback().getAppId();
            } else {
                return getPackageName2();
            }
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
            return "";
        }
    }

    /**
     * ehcore 透传用的appsecrect。业务方未设置时返回Context的描述。
     */
    public static String getAppTag() {
        try {
            if (EhCore.getCallback() != null) {
                return EhCore.getCallback().getAppSecret();
            } else {
                // Without a callback, the tag is the context's class name plus its hashCode, so it
                // depends on that instance.
                return AppUtils.describeObject(EhCore.getContext());
            }
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
            return "";
        }
    }

    /**
     * 获取应用包名。
     */
    public static String getPackageName2() {
        try {
            return EhCore.getContext().getPackageName();
        } catch (Throwable ex) {
            return "";
        }
    }

    /**
     * 获取应用版本名。
     */
    public static String getVersionName(Context ctx) {
        try {
            if (ctx == null) {
                return "";
            }
            // Only versionName is read from the package info; a null context or an unknown package
            // yields "".
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return pi.versionName;
        } catch (Throwable ex) {
            return "";
        }
    }

    /**
     * 获取设备UUID。
     */
    public static String getDeviceUuid() {
        try {
            return GetUUID.getInstance().getUUID(EhCore.getContext());
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
            return "";
        }
    }

    /**
     * 从SharedPreferences获取开关
     */
    public static boolean getSharedBoolean(Context ctx, String switchKey) {
        // A missing key reads as false; unlike the other getters, this call catches nothing.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(switchKey, false);
    }

    /**
     * 获取KNB版本。
     */
    public static String getKnbVersion() {
        try {
            return DeviceInfo.getVersionName();
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
            return "";
        }
    }

    /**
     * 根据Horn配置判断当前设备型号或Android版本是否命中。
     */
    public static boolean isHornTargeted() {
        // The result is the OR of two lists: one matching model string or one matching SDK int is
        // enough. A null list is skipped by its loop condition. An entry that is not a string
        // reads as "", and one not convertible to int reads as -1. For example, sdkVersions [28,
        // "x"] on SDK 28 returns true.
        JsonArray models = HornConfig2.getInstance().getModels();
        JsonArray sdkVersions = HornConfig2.getInstance().getSdkVersions();
        boolean targeted = false;
        for (int i = 0; models != null && i < models.size(); i++) {
            if (Build.MODEL.equals(JsonUtils.getStringOr(models.get(i), ""))) {
                targeted = true;
                break;
            }
        }
        // Runs even after a model match; it can only set true again, so the result is unchanged.
        for (int i = 0; sdkVersions != null && i < sdkVersions.size(); i++) {
            if (Build.VERSION.SDK_INT == JsonUtils.getIntOr(sdkVersions.get(i), -1)) {
                targeted = true;
                break;
            }
        }
        return targeted;
    }
}
