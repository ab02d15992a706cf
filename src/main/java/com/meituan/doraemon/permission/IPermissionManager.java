/*
 * One permission check step that answers through a callback, plus a teardown hook.
 */
package com.meituan.doraemon.permission;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface IPermissionManager {
    void requestAPIPermissons(final Activity activity, String method, String[] permissions, @NonNull IPermissionCallback callback);

    void onDestory();
}
