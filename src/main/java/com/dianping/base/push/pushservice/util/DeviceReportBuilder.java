/*
 * Builds JSON diagnostics for the push client. buildReport gathers hardware, OS, network, app,
 * token and push-state fields, then nests the config summary from buildDeviceInfo under
 * "Environment". Both builders catch every exception and return whatever fields were added before
 * the failure, so a report can be partial but is never null. getAppVersionCode turns the app's
 * version name into a number for the report.
 */
package com.dianping.base.push.pushservice.util;

import android.content.Context;
import android.os.Build;

import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.base.push.pushservice.dp.DPPushService;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceReportBuilder {
    static {
        com.meituan.android.paladin.b.a("65013eee06e969ce4c91c8b327b62a74");
    }

    public static JsonObject buildReport(Context context, String unionid) {
        JsonObject json = new JsonObject();
        try {
            json.addProperty("Manufacturer", Build.MANUFACTURER);
            json.addProperty("Brand", Build.BRAND);
            json.addProperty("Model", Build.MODEL);
            json.addProperty("OS", String.valueOf(Build.VERSION.SDK_INT));
            json.addProperty("Network", CoordinateConverter.getNetworkType(context.getApplicationContext()));
            json.addProperty("UnionId", unionid);
            json.addProperty("AppVersion", getAppVersionCode(context));
            json.addProperty("TargetSdkVersion", context.getApplicationInfo().targetSdkVersion);
            json.addProperty("SdkVersion", PushConfig.sdkVersion);
            json.addProperty("PushState", DPPushService.getPushState());
            json.addProperty("PushToken", PushConfig.getPushToken(context.getApplicationContext()));
            json.addProperty("PhoneType", "Android");
            json.addProperty("PackageName", context.getPackageName());
            // The nested object is built separately, so a failure inside it only shortens
            // "Environment" and leaves the fields already added here intact.
            json.add("Environment", buildDeviceInfo(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    public static JsonObject buildDeviceInfo(Context context) {
        JsonObject json = new JsonObject();
        try {
            json.addProperty("DeviceId", PushConfig.config.getDeviceId());
            json.addProperty("Mac", PushConfig.config.getMac());
            json.addProperty("IsDebug", PushConfig.config.isDebug());
            json.addProperty("IsBeta", PushConfig.config.isBeta(context));
            json.addProperty("IsReportLocation", PushConfig.config.isReportLocation());
            // Only whether a foreground-notification config and a task recorder are set is
            // reported, not their contents.
            json.addProperty("IsConfigFgNotification", PushConfig.config.getFgNotificationConfig(context) != null);
            json.addProperty("IsConfigTaskRecorder", PushConfig.config.getTaskRecorder() != null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    // Turns a version name such as "9.1.2" into 912
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The pattern matches the first run of digits with optional dots, so trailing text is
            // ignored. For example, "10.2.1-beta" matches "10.2.1" and yields 1021.
            Pattern p = Pattern.compile("(\\d+\\.?)+");
            Matcher m = p.matcher(versionName);
            if (m.find()) {
                versionCode = Integer.parseInt(m.group().replace(".", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }
}
