package com.sankuai.android.share.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the maker's share SDK (absent here): whether the app's manifest carries the key a
 * platform's SDK needs (meta-data "weixin_key", "qq_key", "weibo_key").
 */
public final class ShareMetaDataUtil {
    private ShareMetaDataUtil() {
    }

    public static boolean hasWeixinKey(Context context) {
        return hasKey(context, "weixin_key");
    }

    public static boolean hasQqKey(Context context) {
        return hasKey(context, "qq_key");
    }

    public static boolean hasWeiboKey(Context context) {
        return hasKey(context, "weibo_key");
    }

    private static boolean hasKey(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null && !TextUtils.isEmpty(String.valueOf(metaData.get(name))) && metaData.get(name) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
