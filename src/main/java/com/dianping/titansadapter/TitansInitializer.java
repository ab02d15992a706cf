package com.dianping.titansadapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.TitansHandlerHolder;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.KNBDebugHelper;
import com.sankuai.meituan.android.knb.debug.DebugMenu;

/**
 * Titans 初始化入口，保存全局的 appKey
 */
public class TitansInitializer {

    private static String appKey;

    static {
        PaladinResources.register("42d649d4d4886a70594cab502e8b3054");
        // Stays empty until an init method runs.
        appKey = "";
    }

    /**
     * 返回 appKey；debug 配置返回非空值时以其为准
     */
    public static String getAppKey() {
        // Only a null result falls back to the stored key; any other debug value, empty included,
        // wins.
        String result = DebugMenu.invokeItem(0, String.class, appKey);
        return result == null ? appKey : result;
    }

    /**
     * Titans初始化，使用应用包名和版本名生成 user agent
     *
     * @param context applicationContext
     * @param platform 平台
     * @param titansHandler 容器结果回调接口
     */
    public static void init(@NonNull Context context, @NonNull String platform,
                            @NonNull TitansHandler titansHandler) {
        // 获取包名
        String packageName = context.getPackageName();
        // 获取版本名
        String versionName = "unknown";
        // If package info can't be read, "unknown" is kept and initialization still proceeds.
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // Titans初始化，user agent标准化
        initWithUserAgent(platform, packageName, versionName, titansHandler);

    }

    /**
     * Titans初始化，设置agentKey
     * @param agentKey agentKey
     * @param titansHandler 容器结果回调接口
     */
    @Deprecated
    public static void initWithAppKey(@NonNull String agentKey, @NonNull TitansHandler titansHandler) {
        // Static state, so each call replaces the previous key and handler.
        TitansInitializer.appKey = agentKey;
        TitansHandlerHolder.setTitansHandler(titansHandler);
        JsEventDispatcher.init();
    }

    /**
     * 拼接 user agent，并以其作为 appKey 完成初始化
     * @param platform 平台
     * @param packageName 包名
     * @param versionName 版本号
     * @param titansHandler 容器结果回调接口
     */
    public static void initWithUserAgent(@NonNull String platform,
                                         @NonNull String packageName,
                                         @NonNull String versionName,
                                         @NonNull TitansHandler titansHandler) {
        // 拼接 user agent
        String userAgent = "TitansX/11.29.8 KNB/1.2.0 android/" + Build.VERSION.RELEASE
                + " " + platform + "/" + packageName + "/" + versionName;
        // 追加 App 信息
        KNBDebugHelper.AppInfo appInfo = KNBDebugHelper.getAppInfo();
        // Example: Android 13, platform "p", package "a.b", version "1.0", no app info gives
        // "TitansX/11.29.8 KNB/1.2.0 android/13 p/a.b/1.0 App/unknown/1.0".
        String appName;
        // A null AppInfo, like an empty name, yields "unknown".
        if (appInfo == null) {
            appName = "unknown";
        } else {
            appName = appInfo.getAppName();
        }
        // 以 user agent 作为 appKey 完成初始化
        initWithAppKey(userAgent + " App/" + (TextUtils.isEmpty(appName) ? "unknown" : appName) + "/" + versionName,
                titansHandler);
    }

}
