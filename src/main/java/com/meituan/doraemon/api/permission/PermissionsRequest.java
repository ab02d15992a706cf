/*
 * Holds one queued permission request: the API method, the requested permissions, the callback to
 * answer, and the calling Activity behind a WeakReference, so a waiting request does not keep the
 * Activity alive.
 */
package com.meituan.doraemon.api.permission;

import android.app.Activity;

import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

public final class PermissionsRequest {

    //实际执行的方法
    public String method;

    //请求的系统权限
    public String[] permissions;

    //发起请求的Activity的弱引用
    public WeakReference<Activity> activityReference;

    //请求回调分发器
    public IPermissionCallback callback;

    static {
        b.a("b9b5f933ba99554fd039f1d313bd1e45");
    }

    public PermissionsRequest(Activity activity, String method, String[] permissions, IPermissionCallback callback) {
        // get() on this reference returns null after the Activity is collected, which is what the
        // chain managers then receive.
        this.activityReference = new WeakReference<>(activity);
        this.permissions = permissions;
        this.method = method;
        this.callback = callback;
    }
}
