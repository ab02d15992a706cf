/*
 * Keeps two deprecated static entry points for triggering offline bundle updates; both ignore
 * their arguments and always return false.
 */
package com.dianping.titans.service;

import android.content.Context;

import java.util.List;

/**
 * 离线资源管理器。
 */

public class OffResManager {

    /**
     * @deprecated 该方法不再会有任何效果。
     */
    @Deprecated
    public static boolean triggerOffBundleUpdate(Context context, List<OffBundleRequest> requests) {
        return false;
    }

    /**
     * @deprecated 该方法不再会有任何效果。
     */
    @Deprecated
    public static boolean triggerOffBundleUpdate(Context context, OffBundleRequest singleton) {
        return false;
    }
}
