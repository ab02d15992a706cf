/*
 * Holds one queued permission request: the method, the permission names, the callback and a weak
 * activity reference.
 */
package com.meituan.doraemon.permission;

import android.app.Activity;

import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

public final class PermissionsRequest {
    public String method;
    public String[] permissions;
    public WeakReference<Activity> activityReference;
    public IPermissionCallback callback;

    static {
        b.a("0440585682a4c910cc334754bcb60002");
    }

    public PermissionsRequest(Activity activity, String method, String[] permissions, IPermissionCallback callback) {
        // Weak so a queued request does not keep a finished activity alive. get() may then return
        // null.
        this.activityReference = new WeakReference<>(activity);
        this.permissions = permissions;
        this.method = method;
        this.callback = callback;
    }
}
