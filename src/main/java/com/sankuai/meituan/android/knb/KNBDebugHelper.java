package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.dianping.app.DeviceInfo;
import com.sankuai.meituan.android.knb.listener.UrlChecker;

/**
 * The web container's debug state (the switch the app hands to KNBInitializer) and the app facts
 * its debug tools and reports use.
 */
public class KNBDebugHelper {
    private static final KNBDebugHelper INSTANCE = new KNBDebugHelper();
    private static volatile KNBInitializer.DebugSwitch debugSwitch;
    private static volatile AppInfo appInfo;
    private static volatile UrlChecker urlChecker;
    private static volatile KnbHandlerHolder holder;

    public static KNBDebugHelper getInstance() {
        return INSTANCE;
    }

    static void init(Context context, KNBInitializer.DebugSwitch debugSwitch) {
        KNBDebugHelper.debugSwitch = debugSwitch;
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info == null ? null : context.getPackageManager().getApplicationLabel(info);
        appInfo = new AppInfo(label == null ? null : label.toString());
    }

    public static boolean isDebug() {
        KNBInitializer.DebugSwitch current = debugSwitch;
        return current != null && current.isDebug();
    }

    /** Set while debugging: the pages whose urls it accepts are trusted like the app's own. */
    public static void setUrlChecker(UrlChecker checker) {
        urlChecker = checker;
    }

    public static boolean isTrustedByDebug(String url) {
        UrlChecker checker = urlChecker;
        return checker != null && checker.isTrusted(url);
    }

    /** The debug tools' set-up the next KNB page runs once (null: none). */
    public static KnbHandlerHolder getHolder() {
        return holder;
    }

    public static void setHolder(KnbHandlerHolder holder) {
        KNBDebugHelper.holder = holder;
    }

    /** The app's name and such, once the container is initialised; null before. */
    public static AppInfo getAppInfo() {
        return appInfo;
    }

    /** The page a url shows: its host and path, without the query. */
    public static String pageName(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost() + uri.getPath();
    }

    public String getUuid() {
        return DeviceInfo.getUuid();
    }

    public static class AppInfo {
        private final String appName;

        public AppInfo(String appName) {
            this.appName = appName;
        }

        public String getAppName() {
            return appName;
        }
    }
}
