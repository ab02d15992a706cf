/*
 * Process-wide singleton that maps each Activity to its APIPermissionsManager and routes
 * permission requests and system permission results to it. The map is a WeakHashMap, so an entry
 * disappears once its Activity is garbage-collected. register replaces any older manager and
 * destroys it, and unregister removes the manager and destroys it. A request for an Activity with
 * no registered manager is denied at once, not queued.
 */
package com.meituan.doraemon.api.permission;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.knb.MCKNBStrategy;
import com.meituan.doraemon.api.log.MCLog;

import java.util.WeakHashMap;

/**
 * MC API 鉴权的Manager
 */

public final class MCPermissionManager {
    //保存activity及对应的鉴权业务管理类
    private WeakHashMap<Activity, APIPermissionsManager> permissionMap = new WeakHashMap<>(2);

    static {
        b.a("dd03dd1dd8585ac0281852baffc21dce");
    }

    /**
     * Holder class: the instance is created when instance() first loads it, and class
     * initialisation makes that creation happen once.
     */
    private static class SingletonInstance {
        private static final MCPermissionManager instance = new MCPermissionManager();
    }

    private MCPermissionManager() {
    }

    public static MCPermissionManager instance() {
        return SingletonInstance.instance;
    }

    @UiThread
    public void register(Activity activity, @NonNull APIPermissionsManager manager) {
        if (activity == null) {
            return;
        }
        //每个Activity只保存唯一的APIPermissionsManager
        APIPermissionsManager permissionMgr = permissionMap.remove(activity);
        if (permissionMgr != null) {
            if (permissionMgr != manager) {
                permissionMgr.onDestory();
            }
        }
        permissionMap.put(activity, manager);
    }

    @UiThread
    public boolean alreadyResiter(@NonNull Activity activity) {
        return permissionMap.containsKey(activity);
    }

    @UiThread
    public void unregister(Activity activity) {
        if (activity == null) {
            return;
        }
        APIPermissionsManager permissionMgr = permissionMap.remove(activity);
        if (permissionMgr != null) {
            permissionMgr.onDestory();
        }
    }

    @UiThread
    public void requestAPIPermissons(Activity activity, String method, String[] permissions, @NonNull IPermissionCallback callback) {
        //校验页面及参数合法性
        if (activity == null || (TextUtils.isEmpty(method) && (permissions == null || permissions.length == 0))) {
            callback.onDenied(5003, ErrorCodeMsg.getMsg(5003));
            return;
        }
        APIPermissionsManager permissionMgr = permissionMap.get(activity);
        if (permissionMgr != null) {
            permissionMgr.requestAPIPermissons(activity, method, permissions, callback);
        } else {
            // Logs only the first requested permission, or null when there are none, before
            // denying with 5005.
            MCLog.codeLog("MCPermissionManager", "Activity已经被释放了，找不到Manager: methodName: " + method + " permissions[0]:" + (permissions != null && permissions.length > 0 ? permissions[0] : null));
            callback.onDenied(5005, ErrorCodeMsg.getMsg(5005));
        }
    }

    public void onRequestSystemPermissionsResult(Activity activity,
                                                 int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        APIPermissionsManager permissionMgr = permissionMap.get(activity);
        if (permissionMgr != null) {
            permissionMgr.onRequestSystemPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        // The KNB strategy gets every result, whether or not a manager is registered for the
        // activity.
        MCKNBStrategy.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    //检查是否有打开小程序包的权限
    public void checkOpenMiniAppPackagePermssion(@NonNull String miniAppPackageName, @NonNull IPermissionCallback callback) {
        //TODO 鉴权待实现, 目前赋予所有权限
        callback.onGranted(miniAppPackageName);
    }

    //检查是否有打开小程序页面的权限
    public void checkOpenMiniAppPagePermssion(@NonNull String miniAppId, @NonNull String pagePath, @NonNull IPermissionCallback callback) {
        //TODO 鉴权待实现, 目前赋予所有权限
        callback.onGranted(pagePath);
    }
}
