/*
 * Decides whether the screen has a notch by choosing a vendor-specific probe from the lowercased
 * Build.MANUFACTURER and returning that probe's answer. Most probes reach hidden platform APIs by
 * reflection or query a system feature flag, so no vendor library is needed at compile time. Each
 * probe catches every exception and reports false, so callers always get a plain boolean.
 * Unrecognised manufacturers also get false.
 */
package com.dianping.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.b;

import java.lang.reflect.Method;

/*刘海屏工具
* 兼容安卓刘海屏
* */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class NotchScreenUtils {

    static {
        b.a("46feefb1fce10304d830affe8b43f929");
    }

    private final static int VIVO_NOTCH = 0x00000020;//是否有刘海

    /**
     * Matching is by substring on the lowercased manufacturer, so the first branch whose name
     * appears wins. A null manufacturer skips every branch and yields false.
     */
    public static boolean hasNotch(Context context) {
        String manufacturer = null;
        if (Build.MANUFACTURER != null) {
            manufacturer = Build.MANUFACTURER.toLowerCase();
        }
        if (manufacturer != null) {
            if (manufacturer.contains("huawei")) {
                return hasNotchForHuawei(context);
            } else if (manufacturer.contains("xiaomi")) {
                return hasNotchForXiaomi(context);
            } else if (manufacturer.contains("oppo")) {
                return hasNotchForOppo(context);
            } else if (manufacturer.contains("vivo")) {
                return hasNotchForVivo(context);
            } else if (manufacturer.contains("oneplus")) {
                return hasNotchForOneplus();
            }
        }
        return false;
    }

    private static boolean hasNotchForOneplus() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        // This branch makes no API call and checks the model name only: it returns true when the
        // model contains any of the three listed codes, and an empty or null model gives false.
        return model.contains("A60") || model.contains("HD1900") || model.contains("GM1900");
    }

    private static boolean hasNotchForHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the class passed as receiver is ignored. A missing class or
            // method, or a result that is not a boolean, lands in the catch and leaves ret false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PreviewNotchHelper", "hasNotchForHuawei Exception");
        }
        return ret;
    }

    private static boolean hasNotchForVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // VIVO_NOTCH is passed as the single int argument of isFeatureSupport, and the boxed
            // result is unboxed here. A null or non-boolean result throws and is caught, giving
            // false.
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PreviewNotchHelper", "hasNotchForVivo Exception");
        }
        return ret;
    }

    private static boolean hasNotchForOppo(Context context) {
        boolean ret = false;
        try {
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PreviewNotchHelper", "hasNotchForOppo Exception");
        }
        return ret;
    }

    private static boolean hasNotchForXiaomi(Context context) {
        boolean ret = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            // Reads the system property through the hidden SystemProperties.get. Anything other
            // than the exact string "1", including a null result, compares unequal and gives
            // false.
            ret = "1".equals(get.invoke(SystemProperties, "ro.miui.notch"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PreviewNotchHelper", "hasNotchForXiaomi Exception");
        }
        return ret;
    }
}
