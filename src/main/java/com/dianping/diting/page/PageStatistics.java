/*
 * Abstract entry point for page statistics. Callers get one lazily created, process-wide
 * PageStatisticsImpl through getInstance. They use it to switch automatic tracking per page,
 * record automatic or forced page views and disappearances, and attach page info or a cid.
 */
package com.dianping.diting.page;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dianping.diting.DTUserInfo;

public abstract class PageStatistics {

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    private static volatile PageStatistics mInstance;

    public static PageStatistics getInstance() {
        if (mInstance == null) {
            synchronized (PageStatistics.class) {
                if (mInstance == null) {
                    mInstance = new PageStatisticsImpl();
                }
            }
        }
        return mInstance;
    }

    public abstract void setAutoModeEnable(@NonNull Context context, boolean enable);
    public abstract void autoPV(@NonNull Context context);
    public abstract void autoPD(@NonNull Context context);
    public abstract void forcePV(@NonNull Object object, @NonNull String cid, DTUserInfo dtUserInfo);
    public abstract void forcePD(@NonNull Object object, String cid, DTUserInfo dtUserInfo);
    public abstract void setPageInfo(@NonNull Context context, DTUserInfo dtUserInfo);
    public abstract void setCid(@NonNull Context context, String cid);

}
