/*
 * Asks the user, through an in-app dialog rather than the system, to allow groups of app-defined
 * permissions for a mini app, and remembers the answer. requestAPIPermissons maps each permission
 * to a group through UserPermissionConstants. It treats a group as granted when it is in the
 * in-memory set or stored as true in the MCCacheManager area named cacheName, and shows one dialog
 * listing the remaining groups. 允许 feeds onRequestPermissionsResult an all-granted result that
 * records each group in memory and in storage, then calls onGranted. 拒绝 calls onDenied(5150) and
 * stores nothing, so the next call asks again.
 */
package com.meituan.doraemon.api.permission.internal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.permission.IPermissionManager;
import com.meituan.doraemon.api.permission.IRequestPermissionsResult;
import com.meituan.doraemon.api.permission.PermissionsRequest;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.api.widget.MCDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 用户权限授权管理
 *
 */
public class MCUserAuthManager implements IPermissionManager, IRequestPermissionsResult {

    /*模块名称*/
    private final String miniAppName;
    /*授权信息缓存区名*/
    private final String cacheName;

    /**
     * Created on first use by getCacheManager and then kept.
     */
    private MCCacheManager cacheManager;

    private MCDialogFragment dialogFragment;

    /*等待用户授权的请求*/
    private PermissionsRequest pendingRequest;
    //为了避免重复申请
    private Set<String> grantedPermissionsCache = new TreeSet<>();

    static {
        b.a("d399dc88589c470c1038dce854133e5a");
    }

    /**
     * cacheName picks the storage area that holds the answers. Unlike the system manager, the
     * in-memory grant set belongs to this instance alone.
     */
    public MCUserAuthManager(@NonNull String miniAppName, @NonNull String cacheName) {
        this.miniAppName = miniAppName;
        this.cacheName = cacheName;
    }

    @Override
    public void requestAPIPermissons(Activity activity, @NonNull String method, String[] permissions,
                                     @NonNull IPermissionCallback callback) {
        // An absent or empty list is granted without a dialog or any storage access.
        if (permissions == null || permissions.length == 0) {
            callback.onGranted(method);
            return;
        }
        // The result holds group names, not permission strings, and each group appears only once.
        List<String> permissionDenied = findDeniedPermissions(permissions);
        if (permissionDenied.size() > 0) {
            // The activity is checked only when some group still needs an answer, so a fully
            // granted request works without one.
            if(checkActivityInvalide(activity) || !(activity instanceof FragmentActivity)){
                callback.onDenied(5005, ErrorCodeMsg.getMsg(5005));
            }else{
                // The request keeps every permission passed in, not only the denied ones, so 允许
                // stores the group of each registered permission in the call.
                pendingRequest = new PermissionsRequest(activity, method, permissions, callback);
                // The cast requires a FragmentActivity. Any other Activity is denied
                // above.
                showUserAuthDialog((FragmentActivity) activity, buildDialogContent(permissionDenied));
            }
        } else {
            callback.onGranted(method);
        }
    }

    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, @NonNull int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only grants are acted on; other results are ignored, and nothing is ever removed.
        // requestCode is not read, and permissions without a group are skipped.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                String groupPermission = getGroupPermission(permissions[i]);
                if (!TextUtils.isEmpty(groupPermission)) {
                    grantedPermissionsCache.add(groupPermission);
                    // Written through to storage, so the grant outlives this instance and is found
                    // by findDeniedPermissions on later calls.
                    saveKey(groupPermission, true);
                }
            }
        }
    }

    /**
     * Null entries are skipped. Unregistered permissions are logged and then ignored, so they
     * count as granted. Registered ones are checked first in memory and then in storage. For {A1,
     * A2, U}, where A1 and A2 share an unstored group G and U is unregistered, the result is [G]
     * with one log line for U.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (permission == null) {
                continue;
            }
            String groupPermission = getGroupPermission(permission);
            if (TextUtils.isEmpty(groupPermission)) {
                MCLog.codeLog("MCUserAuthManager", "使用了没有注册的permission: " + permission);
            } else if (grantedPermissionsCache.contains(groupPermission)) {
                continue;
            } else {
                // Reads the stored flag with false as the fallback. A stored true is copied into
                // memory, so storage is read once per group.
                if (!getCacheManager().getStorage(groupPermission, false)) {
                    if (!deniedPermissions.contains(groupPermission)) {
                        deniedPermissions.add(groupPermission);
                    }
                } else {
                    grantedPermissionsCache.add(groupPermission);
                }
            }
        }
        return deniedPermissions;
    }

    @Override
    public void onDestory() {
        // pendingRequest is cleared before the dialog closes, so the dismiss listener's identity
        // check fails and nothing is logged or called.
        pendingRequest = null;
        closeDialogFragment();
    }

    private void closeDialogFragment() {
        if (dialogFragment != null && dialogFragment.getDialog() != null) {
            dialogFragment.close(true);
            dialogFragment = null;
        }
    }

    private MCCacheManager getCacheManager() {
        // The lookup by cacheName runs once; later calls reuse the result.
        if (cacheManager == null) {
            cacheManager = MCCacheManager.instance(cacheName);
        }
        return cacheManager;
    }

    private void saveKey(String key, boolean isContained) {
        // Writes only when the stored flag is not already true.
        if (!getCacheManager().getStorage(key, false)) {
            getCacheManager().setStorage(key, isContained);
        }
    }

    /**
     * 根据Permission获取权限组
     *
     * @param permission
     * @return
     */
    private String getGroupPermission(String permission) {
        // Unlike the system manager, there is no null guard here; findDeniedPermissions drops
        // nulls before calling.
        return UserPermissionConstants.getPermissonType(permission);
    }

    /**
     * 根据权限组获取描述
     *
     * @param permission
     * @return
     */
    private String getPermissionDesc(String permission) {
        PermissionItem permissonItem = UserPermissionConstants.getPermissonItem(permission);
        return permissonItem == null ? null : permissonItem.name;
    }

    /**
     * 构建权限组描述
     * dialog内容
     *
     * @param permissions
     * @return
     */
    private String buildDialogContent(List<String> permissions) {
        // For groups [G1, G2] the text is 允许 + miniAppName + 访问您设备上的 + desc(G1)、desc(G2) + 吗？,
        // with 、 only between items.
        StringBuilder permissionGroup = new StringBuilder();
        permissionGroup.append("允许");
        permissionGroup.append(miniAppName);
        permissionGroup.append("访问您设备上的");
        for (int i = 0; i < permissions.size(); i++) {
            permissionGroup.append(getPermissionDesc(permissions.get(i)));
            if (i < permissions.size() - 1) {
                permissionGroup.append("、");
            }
        }
        permissionGroup.append("吗？");
        return permissionGroup.toString();
    }

    private void showUserAuthDialog(final FragmentActivity fragmentActivity, String hint) {
        closeDialogFragment();
        if (pendingRequest == null) {
            MCLog.codeLog("MCSystemPermissionManager", "pendingRequest = null error!");
            return;
        }
        // Captured so the dismiss listener can tell whether this dialog's own request is still the
        // pending one.
        final PermissionsRequest request = pendingRequest;
        dialogFragment = new MCDialogFragment.Builder()
                .setTitle(miniAppName)
                .setContent(hint)
                .setCancelable(false)
                .setPositiveText("允许")
                .setNegativeText("拒绝")
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            //允许授权
                            if (pendingRequest != null) {
                                // One PERMISSION_GRANTED entry is written for every permission in
                                // the request, so every registered group in it is recorded.
                                int[] results = new int[pendingRequest.permissions.length];
                                for (int i = 0; i < results.length; i++) {
                                    results[i] = PackageManager.PERMISSION_GRANTED;
                                }
                                // The request code 0 here has no effect, because
                                // onRequestPermissionsResult does not read it.
                                onRequestPermissionsResult(pendingRequest.activityReference.get(), 0, pendingRequest.permissions, results);
                                // The callback runs only after the grants are stored, and after
                                // the field is cleared, so a request it goes on to start stays
                                // pending.
                                pendingRequest = null;
                                request.callback.onGranted(request.method);
                            }
                        } else {
                            //拒绝授权
                            if (pendingRequest != null) {
                                // A refusal is not stored, so the same groups are asked about
                                // again on the next call.
                                pendingRequest = null;
                                request.callback.onDenied(5150, ErrorCodeMsg.getMsg(5150));
                            }
                        }
                    }
                })
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This dialog's request, if still pending here, was not answered by a
                        // button. It is dropped without calling its callback.
                        if (pendingRequest == request) {
                            MCLog.codeLog("MCSystemPermissionManager", "showNotifyDialog error!");
                            pendingRequest = null;
                        }
                    }
                })
                .build();
        dialogFragment.show(fragmentActivity.getSupportFragmentManager(), "mc_user_auth");
    }

    private boolean checkActivityInvalide(Activity activity) {
        // Null, finishing or destroyed activities are invalid, and requestAPIPermissons then
        // denies with 5005.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        return false;
    }
}
