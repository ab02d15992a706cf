package com.sankuai.meituan.location.collector.storage;

import android.content.Context;

import com.meituan.android.common.locate.provider.ProcessInfoProvider;

/**
 * The sub-folder the collector's local stores write in: one per process, so two processes of the
 * app never write or upload the same files.
 */
public class StoreSubDirProvider {

    private static volatile StoreSubDirProvider sInstance;
    private final String subDirName;

    private StoreSubDirProvider(Context context) {
        subDirName = ProcessInfoProvider.getInstance(context).getDirSafeProcessName();
    }

    public static StoreSubDirProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StoreSubDirProvider.class) {
                if (sInstance == null) {
                    sInstance = new StoreSubDirProvider(context);
                }
            }
        }
        return sInstance;
    }

    public String getSubDirName() {
        return subDirName;
    }
}
