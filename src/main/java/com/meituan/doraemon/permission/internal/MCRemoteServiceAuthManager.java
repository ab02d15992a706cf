/*
 * Answers permission requests for API names. A name found in the limit set is denied with code
 * 5180, and any other name is granted at once, both synchronously through the callback. The set is
 * created in the constructor before the remote fill method runs, and onDestory releases nothing.
 */
package com.meituan.doraemon.permission.internal;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.permission.IPermissionCallback;
import com.meituan.doraemon.permission.IPermissionManager;

import java.util.Set;
import java.util.TreeSet;

/***
 * 远程服务端,进行api的授权查询机制
 */
public final class MCRemoteServiceAuthManager implements IPermissionManager {
    private final String miniAppId;
    private final Set<String> limitAPIs;

    static {
        b.a("9c154c20c37f55957c45748d01fd3ab1");
    }

    public MCRemoteServiceAuthManager(String miniAppId) {
        this.miniAppId = miniAppId;
        // A TreeSet matches names exactly, and a null api passed to contains would throw
        // NullPointerException.
        limitAPIs = new TreeSet<>();
        getLimitAPIfromRemote();
    }


    @Override
    public void requestAPIPermissons(@NonNull final Activity activity, @NonNull final String api, @NonNull final String[] permissions, @NonNull final IPermissionCallback callback) {
        //受限的api直接拒绝
        if (limitAPIs.contains(api)) {
            callback.onDenied(5180, ErrorCodeMsg.getMsg(5180));
        } else {
            callback.onGranted(api);
        }
    }

    private void getLimitAPIfromRemote() {
    }

    @Override
    public void onDestory() {

    }

}
