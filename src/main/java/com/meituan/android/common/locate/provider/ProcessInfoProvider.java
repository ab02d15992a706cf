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
}
