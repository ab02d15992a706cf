/*
 * One link in the permission chain: it checks a request and answers through the callback.
 * onDestory is called when its owning manager is torn down.
 */
package com.meituan.doraemon.api.permission;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * MCAPI鉴权子模块管理接口
 */
public interface IPermissionManager {
    void requestAPIPermissons(Activity activity, String method, String[] permissions, @NonNull IPermissionCallback callback);

    void onDestory();
}
