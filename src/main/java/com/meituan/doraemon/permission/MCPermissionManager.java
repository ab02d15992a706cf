/*
 * Process-wide registry that maps each activity to its APIPermissionsManager and routes permission
 * requests and system permission results to it. Activities register on the UI thread, and
 * replacing or unregistering a manager destroys it. Requests with no usable activity or target, or
 * for an activity that is not registered, are denied with an error code instead of being queued.
 */
package com.meituan.doraemon.permission;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.knb.MCKNBStrategy;
import com.meituan.doraemon.log.MCLog;

import java.util.WeakHashMap;

public final class MCPermissionManager {
    /**
     * Weak keys let an entry disappear once its activity is garbage collected, even without an
     * explicit unregister.
     */
    private WeakHashMap<Activity, APIPermissionsManager> permissionMap;

    static {
        b.a("c054e2ffff7e46867d8968d62757efbd");
    }

    private MCPermissionManager() {
        permissionMap = new WeakHashMap<>(2);
    }

    public static MCPermissionManager instance(){
        return SingletonInstance.instance;
    }

    private static class SingletonInstance {
        private static final MCPermissionManager instance = new MCPermissionManager();
    }

    @UiThread
    public void register(Activity activity, @NonNull APIPermissionsManager permissionsManager) {
        if (activity == null) {
            return;
        }

        // Removing before putting lets the old manager be destroyed. Registering the same manager
        // instance again keeps it alive.
        APIPermissionsManager exsitManager = permissionMap.remove(activity);
        if (exsitManager != null && exsitManager != permissionsManager) {
            exsitManager.onDestory();
        }
        permissionMap.put(activity, permissionsManager);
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
        APIPermissionsManager exsitManager = permissionMap.remove(activity);
        if (exsitManager != null) {
            exsitManager.onDestory();
        }
    }

    @UiThread
    public void requestAPIPermissons(Activity activity, String method, String[] permissions, @NonNull IPermissionCallback callback) {
        // Denied only when there is no activity, or when both the method name and the permission
        // list are empty. Either one alone is enough to proceed.
        if (activity == null || (TextUtils.isEmpty(method) && (permissions == null || permissions.length == 0))) {
            callback.onDenied(5003, ErrorCodeMsg.getMsg(5003));
            return;
        }

        APIPermissionsManager permissionsManager = permissionMap.get(activity);
        if (permissionsManager != null) {
            permissionsManager.requestAPIPermissons(activity, method, permissions, callback);
        } else {
            MCLog.codeLog("MCPermissionManager", "Activity已经被释放了，找不到Manager: methodName: " + method + " permissions[0]:" + (permissions != null && permissions.length > 0 ? permissions[0] : null));
            // No manager is found for this activity, for example because it was never registered
            // or was already unregistered, so the request is denied instead of being left waiting.
            callback.onDenied(5005, ErrorCodeMsg.getMsg(5005));
        }
    }

    public void onRequestSystemPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        APIPermissionsManager permissionsManager = permissionMap.get(activity);
        if (permissionsManager != null) {
            permissionsManager.onRequestSystemPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        // Runs whether or not a manager is registered, so the KNB strategy also sees every result.
        MCKNBStrategy.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void checkOpenMiniAppPackagePermssion(@NonNull String miniAppId, @NonNull IPermissionCallback callback) {
        // Grants at once, with the mini app id as the tips.
        callback.onGranted(miniAppId);
    }

    public void checkOpenMiniAppPagePermssion(@NonNull String mpName, @NonNull String pageName, @NonNull IPermissionCallback callback) {
        // Grants at once, with the page name as the tips.
        callback.onGranted(pageName);
    }
}
