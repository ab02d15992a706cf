/*
 * Builds the JSON record that frames uploaded log content with device and app details. init fills
 * static fields shared by every instance: model, OS release, debug flag, package and version,
 * main-process flag and, on older Android, the device ID. Each constructor call stamps its own
 * time and content. getJson merges both into one JSON string, so init should run before getJson or
 * the static values are absent.
 */
package com.meituan.android.common.locate.log.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meituan.android.common.locate.provider.ProcessInfoProvider;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.MTDateUtils;
import com.meituan.android.paladin.PaladinResources;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志内容
 */
public class LogUploadContentModel {
    static {
        PaladinResources.register("9e9916d6121e7d711ca6fe5bbc17398e");
    }

    public static final String LOGER_FORMAT_VERSION = "1.6";

    /**
     * These static fields are shared across all instances. Any that is still null when getJson
     * runs is dropped from the output by putOpt.
     */
    private static String phone_model; // Build.MODEL
    private static String system_version;// Build.VERSION.RELEASE
    private static String UserID;
    private static String UUID;
    private static boolean isDebug;//是否是 debug版本
    private static String sdk_version;
    private static String logger_version;// 写入日志的格式版本 version
    private static String IMEI; //设备唯一标识 --deviceid
    private static String packageInfo;//application id:versionname
    /**
     * Stays true until init asks ProcessInfoProvider.
     */
    private static boolean isMainProcess = true;//是否运行在主进程
    private String time;// 日志的时间 时区是默认时区
    private String UploadFileInfo;// 包含的日志信息

    public LogUploadContentModel(String UploadFileInfo) {
        // A format failure here is not caught and goes up to the caller.
        time = MTDateUtils.mYearMonthDayHMS.format(new Date());
        this.UploadFileInfo = UploadFileInfo;
    }

    @SuppressLint("MissingPermission")
    public static void init(Context context) {
        phone_model = Build.MODEL;
        system_version = Build.VERSION.RELEASE;
        isDebug = LocationUtils.isBuildConfigDebug(context);
        logger_version = LOGER_FORMAT_VERSION;
        // The device ID is read only up to Android 9 (P) and only with READ_PHONE_STATE granted.
        // Otherwise IMEI keeps its earlier value, which is null on the first call.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                if (LocationUtils.checkPermissions(context, new String[]{"android.permission.READ_PHONE_STATE"})) {
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    IMEI = manager.getDeviceId();
                } else {
                    LogUtils.d("LogUploadContentModel can't get IMEI, missing permission");
                }
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        } else {
            LogUtils.d("LogUploadContentModel can't get IMEI on Android Q");
        }
        packageInfo = getPackageInfo(context);
        isMainProcess = ProcessInfoProvider.getInstance(context).isInMainProcess();
    }

    public String getJson() {
        JSONObject mholder = new JSONObject();
        try {
            mholder.putOpt("time", time);
            mholder.putOpt("phone_model", phone_model);
            mholder.putOpt("system_version", system_version);
            mholder.putOpt("UserID", UserID);
            mholder.putOpt("UUID", UUID);
            mholder.putOpt("sdk_version", sdk_version);
            mholder.putOpt("logger_version", logger_version);
            mholder.putOpt("content", UploadFileInfo);
            mholder.putOpt("isDebug", isDebug);
            mholder.putOpt("packageInfo", packageInfo);
            mholder.putOpt("isMainProc", isMainProcess);
            // This uses the same version gate as init, so the IMEI key never appears on Android 10
            // or later.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                mholder.putOpt("IMEI", IMEI);
            }
        } catch (JSONException e) {
            LogUtils.log(this.getClass(), e);
            return null;
        }
        return mholder.toString();
    }

    /**
     * Returns "package:versionName". For example, package p at version 2.1 gives "p:2.1". It
     * returns null if the package lookup throws, and a null versionName gives "p:null".
     */
    private static String getPackageInfo(Context context) {
        String app = context.getApplicationContext().getPackageName();
        PackageManager pm = context.getPackageManager();
        String version = null;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);// 获取应用版本信息
            version = info.versionName;
        } catch (Throwable e) {
            LogUtils.log(LogUploadContentModel.class, e);
            return null;
        }
        return app + ":" + version;
    }
}
