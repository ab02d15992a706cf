/*
 * Grants or denies remote API calls by method name alone: a method found in limitAPIs is refused
 * through the callback with code 5180, and any other method is granted at once. The activity and
 * permissions arguments are not read, and onDestory holds nothing to release.
 */
package com.meituan.doraemon.api.permission.internal;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.permission.IPermissionManager;

import java.util.Set;
import java.util.TreeSet;

/**
 * 远程API权限管理
 */
public final class MCRemoteServiceAuthManager implements IPermissionManager {
    private final String miniAppId;
    /**
     * Method names to refuse, matched as exact, case-sensitive strings.
     */
    private final Set<String> limitAPIs;
    static {
        b.a("1dc8fc810333010028d461641dc53013");
    }

    public MCRemoteServiceAuthManager(String miniAppId) {
        this.miniAppId = miniAppId;
        limitAPIs = new TreeSet<>();
        getLimitAPIfromRemote();
    }

    @Override
    public void requestAPIPermissons(@NonNull Activity activity, @NonNull String method, @NonNull String[] permissions, @NonNull IPermissionCallback callback) {
        if (limitAPIs.contains(method)) {
            callback.onDenied(5180, ErrorCodeMsg.getMsg(5180));
        } else {
            callback.onGranted(method);
        }
    }

    @Override
    public void onDestory() {

    }

    private void getLimitAPIfromRemote() {
    }
}
