package com.meituan.android.uptodate.util;

import android.content.Context;

import java.io.File;

/**
 * What the update check keeps between runs: whether the next check sends the md5 of the
 * installed package, and that md5.
 */
public class UpdateStorage {

    private static final String KEY_NEED_OLD_MD5 = "need_old_md5";

    /** The md5 of the package this app was installed from, or "" when it can't be read. */
    public static String getOldMd5(Context context) {
        String md5 = Md5Utils.md5File(new File(context.getApplicationInfo().sourceDir));
        return md5 == null ? "" : md5;
    }

    public static void setNeedOldMd5(Context context, boolean need) {
        UpdatePrefs.getInstance(context).putInt(KEY_NEED_OLD_MD5, need ? 1 : 0);
    }
}
