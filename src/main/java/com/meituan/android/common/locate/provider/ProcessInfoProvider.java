package com.meituan.android.common.locate.provider;

import android.content.Context;

import com.dianping.util.AppUtils;

/** Which process of the app the location SDK runs in. */
public class ProcessInfoProvider {

    private static volatile ProcessInfoProvider sInstance;
    private final Context mContext;

    private ProcessInfoProvider(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public static ProcessInfoProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ProcessInfoProvider.class) {
                if (sInstance == null) {
                    sInstance = new ProcessInfoProvider(context);
                }
            }
        }
        return sInstance;
    }

    /** Whether this is the app's main process (the one named as the package). */
    public boolean isInMainProcess() {
        return AppUtils.isMainProcess(mContext);
    }

    /**
     * This process's name as a folder name: each process keeps its files apart
     * ("com.dianping.dppos:push" gives "com.dianping.dppos_push"); "unknown" when it cannot be read.
     */
    public String getDirSafeProcessName() {
        String name = AppUtils.getProcessName(mContext);
        if (name == null || name.length() == 0) {
            return "unknown";
        }
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
