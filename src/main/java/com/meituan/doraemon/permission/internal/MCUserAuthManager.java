/*
 * Keeps the user's in-app consent to permission groups, separate from the system grant.
 * requestAPIPermissons maps each permission to a group and looks it up first in an in-memory set,
 * then in a persistent store named by cacheName. If any group lacks consent, it shows one dialog
 * that lists them all. "允许" feeds an all-granted result into onRequestPermissionsResult, which
 * writes both caches, and then answers onGranted; "拒绝" answers 5150 and records nothing, so the
 * next call asks again.
 */
package com.meituan.doraemon.permission.internal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.permission.IPermissionCallback;
import com.meituan.doraemon.permission.IPermissionManager;
import com.meituan.doraemon.permission.IRequestPermissionsResult;
import com.meituan.doraemon.permission.PermissionsRequest;
import com.meituan.doraemon.storage.cache.MCCacheManager;
import com.meituan.doraemon.widget.MCDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 处理用户级别的授权校验
 *
 */
public class MCUserAuthManager implements IPermissionManager, IRequestPermissionsResult {
    /**
     * Name of the persistent store, which getCacheManager opens lazily.
     */
    private final String cacheName;
    private MCCacheManager cacheManager;
    private MCDialogFragment dialogFragment;
    private PermissionsRequest pendingRequest;
    private final String miniAppName;

    /**
     * Per instance, unlike the static set in the system manager, and it holds group names only.
     */
    private Set<String> grantedPermissionsCache = new TreeSet<>();

    static {
        b.a("ae1aa6ed1767fcd889f562c871c0af29");
    }

    public MCUserAuthManager(@NonNull String miniAppName, @NonNull String userCacheName) {
        this.miniAppName = miniAppName;
        this.cacheName = userCacheName;
    }


    @Override
    public void requestAPIPermissons( Activity activity, @NonNull String api,
                                     String[] permissions, @NonNull final IPermissionCallback callback) {
        //1、未配置permission，直接给过
        if ((permissions == null) || (permissions.length == 0)) {
            callback.onGranted(api);
            return;
        }

        List<String> deniedPermissions = findDeniedPermissions(permissions);

        if (deniedPermissions.size() > 0) {
            //2、如果不存在当前Activity，onDenied()
            if (checkActivityInvalide(activity) || !(activity instanceof FragmentActivity)) {
                callback.onDenied(5005, ErrorCodeMsg.getMsg(5005));
            } else {
                // The full permissions array is stored, not just the denied groups, so accepting
                // records consent for every group the API uses.
                pendingRequest = new PermissionsRequest(activity, api, permissions, callback);
                // An Activity that is not a FragmentActivity is denied above.
                showUserAuthDialog((FragmentActivity) activity, buildDialogContent(deniedPermissions));
            }
        } else {
            // Reached when every group was found in a cache or no permission maps to a registered
            // group.
            callback.onGranted(api);
        }
    }


    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, @NonNull int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The request code is ignored and denied entries are not recorded, so only consent is ever
        // persisted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                String group = getGroupPermission(permissions[i]);
                if (!TextUtils.isEmpty(group)) {
                    //add grantedPermissionsCache cache
                    grantedPermissionsCache.add(group);
                    //add persistent cache
                    saveKey(group, true);
                }
            }
        }
    }
    /**
     * 查找哪些权限尚未被用户授权。已授权的会将其加入cache缓存
     *
     * @param permissions permission列表
     * @return 未授权的权限分组
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // Returns group names. Null and unregistered permissions are skipped, so they count as
        // granted. A group is added only once, however many permissions map to it.
        List<String> deniedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (permission == null) {
                continue;
            }

            String group = getGroupPermission(permission);
            if (TextUtils.isEmpty(group)) {
                MCLog.codeLog("MCUserAuthManager", "使用了没有注册的permission: " + permission);
                continue;
            }
            if (grantedPermissionsCache.contains(group)) {
                continue;
            }
            // A group that was never stored reads as false, meaning not yet consented.
            if (!getCacheManager().getStorage(group, false)) {
                if (!deniedPermissions.contains(group)) {
                    deniedPermissions.add(group);
                }
            } else {
                // Promoted to the in-memory set so later calls skip the store.
                grantedPermissionsCache.add(group);
            }
        }
        return deniedPermissions;
    }


    @Override
    public void onDestory() {
        this.pendingRequest = null;
        closeDialogFragment();
    }

    private void closeDialogFragment() {
        if ((dialogFragment != null) && (dialogFragment.getDialog() != null)) {
            dialogFragment.close(true);
            dialogFragment = null;
        }

    }

    private MCCacheManager getCacheManager() {
        // Created on first use and reused afterwards, so nothing opens the store until a lookup or
        // a save.
        if (cacheManager == null) {
            cacheManager = MCCacheManager.instance(cacheName);
        }
        return cacheManager;
    }

    private void saveKey(String key, boolean granted) {
        // A stored true is never rewritten, so a write happens only when the key is missing or
        // false.
        if (!getCacheManager().getStorage(key, false)) {
            getCacheManager().setStorage(key, granted);
        }
    }

    private String getGroupPermission(String permission) {
        return UserPermissionConstants.getPermissonType(permission);
    }

    private String getPermissionDesc(String permission) {
        PermissionItem item = UserPermissionConstants.getPermissonItem(permission);
        if (item != null) {
            return item.name;
        }
        return null;
    }

    /**
     * Takes group names from findDeniedPermissions; groups G1 and G2 give 允许 + app name + 访问您设备上的
     * + desc(G1)、desc(G2) + 吗？.
     */
    private String buildDialogContent(List<String> permissions) {
        StringBuilder sb = new StringBuilder();
        sb.append("允许")
                .append(miniAppName)
                .append("访问您设备上的");

        for (int i = 0; i < permissions.size(); i++) {
            sb.append(getPermissionDesc(permissions.get(i)));
            if (i < permissions.size() - 1) {
                sb.append("、");
            }
        }

        return sb
                .append("吗？")
                .toString();
    }

    private void showUserAuthDialog(FragmentActivity activity, String content) {
        closeDialogFragment();
        if (pendingRequest == null) {
            MCLog.codeLog("MCSystemPermissionManager", "pendingRequest = null error!");
            return;
        }
        // Captured so the listeners answer this request's callback, and so the dismiss check can
        // tell it apart from a newer request.
        final PermissionsRequest request = pendingRequest;

        dialogFragment = new MCDialogFragment.Builder()
                .setTitle(miniAppName)
                .setContent(content)
                .setCancelable(false)
                .setPositiveText("允许")
                .setNegativeText("拒绝")
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (pendingRequest != null) {
                                //构造授权全部
                                int[] grantRestuls = new int[pendingRequest.permissions.length];
                                for (int i = 0; i < grantRestuls.length; i++) {
                                    grantRestuls[i] = PackageManager.PERMISSION_GRANTED;
                                }
                                // Request code 0 is passed, and onRequestPermissionsResult does
                                // not read it.
                                onRequestPermissionsResult(pendingRequest.activityReference.get(),
                                        0,
                                        pendingRequest.permissions,
                                        grantRestuls);

                                // Called after the caches are written, so a request made from
                                // onGranted already sees these groups as granted, and after the
                                // field is cleared, so that request stays pending.
                                pendingRequest = null;
                                request.callback.onGranted(request.method);
                            }

                        } else {
                            // Nothing is written on refusal, so the same groups are asked about on
                            // the next request.
                            if (pendingRequest != null) {
                                pendingRequest = null;
                                request.callback.onDenied(5150, ErrorCodeMsg.getMsg(5150));
                            }
                        }
                    }
                })
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A click has already cleared pendingRequest, or a newer request replaced it;
                        // a match means the dialog closed without a button, and the request is
                        // dropped with no callback.
                        if (pendingRequest == request) {
                            MCLog.codeLog("MCSystemPermissionManager", "showNotifyDialog error!");
                            pendingRequest = null;
                        }
                    }
                })
                .build();

        dialogFragment.show(activity.getSupportFragmentManager(), "mc_user_auth");
    }

    private boolean checkActivityInvalide(Activity activity) {
        // A null, finishing or destroyed activity all count as invalid.
        if ((activity == null) || (activity.isFinishing()) || (activity.isDestroyed())) {
            return true;
        }
        return false;
    }

}
