/*
 * The two callback interfaces add nothing to PermissionCallbackListener, and hasPermission only
 * forwards.
 */
package com.dianping.util;

import android.content.Context;

/**
 * The permission helper under the name its older callers use.
 */
public class PermissionCallbacks extends PermissionCheckHelper {

    public interface PermissionCallback extends PermissionCallbackListener {
    }

    public interface PermissionCheckCallback extends PermissionCallbackListener {
    }

    /**
     * This instance is separate from PermissionCheckHelper.instance(). Both share the static
     * pending map, so results reach listeners either way.
     */
    private static final PermissionCallbacks INSTANCE = new PermissionCallbacks();

    public static PermissionCallbacks getInstance() {
        return INSTANCE;
    }

    public static boolean hasPermission(Context context, String permission) {
        return isPermissionGranted(context, permission);
    }
}
