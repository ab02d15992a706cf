/*
 * Runs Android runtime permission requests for a mini app and reports outcomes to the caller's
 * callback. requestAPIPermissons grants at once below Android M or for an empty list; otherwise it
 * keeps only registered permissions that are not yet granted, and asks for those. When a rationale
 * is due and the activity is a FragmentActivity whose state is not saved, an explanatory dialog
 * first holds the request in pendingRequest. Its 允许 button, or the direct path, sends the system
 * prompt and parks the request in pendingSystemRequest. onRequestPermissionsResult answers it with
 * onGranted or onDenied(5001), and fills a static grant cache shared by all instances.
 */
package com.meituan.doraemon.api.permission.internal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.permission.IPermissionManager;
import com.meituan.doraemon.api.permission.IRequestPermissionsResult;
import com.meituan.doraemon.api.permission.PermissionsRequest;
import com.meituan.doraemon.api.widget.MCDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 系统（Android）权限的申请
 *
 */
public class MCSystemPermissionManager implements IPermissionManager, IRequestPermissionsResult {

    /**
     * Tags every system prompt sent from here; onRequestPermissionsResult answers a pending
     * request only when a result carries this code.
     */
    public static final int MAGIC_REQUEST_CODE = 0x3FE5;

    private String miniAppName;

    //为了避免重复申请
    private static Set<String> grantedPermissionsCache;

    static {
        b.a("ac7e9cb3bf677e6cccf3d2db207fd08a");
        // Static, so one set serves every instance for the life of the process until
        // clearGrantedPermissionsCache empties it.
        grantedPermissionsCache = new TreeSet<>();
    }

    /**
     * The rationale dialog now on screen, if any; it is closed before a new one is shown and in
     * onDestory.
     */
    private MCDialogFragment dialogFragment;

    //AlertDialog的弹出策略
    private PermissionsRequest pendingRequest;
    //系统授权的onPermissionsResult
    private PermissionsRequest pendingSystemRequest;

    /**
     * The name is used as the dialog title and inside the dialog text.
     */
    public MCSystemPermissionManager(String miniAppName) {
        this.miniAppName = miniAppName;
    }

    /**
     * 请求Android权限
     *
     * @param activity
     * @param method
     * @param permissions
     * @param callback
     */
    private void requestPermissions(Activity activity, String method, String[] permissions, IPermissionCallback callback) {
        // A single permission that wants a rationale is enough to route the whole request through
        // the explanatory dialog.
        boolean isShowPermission = shouldShowPermissions(activity, permissions);
        if (isShowPermission) {
            pendingRequest = new PermissionsRequest(activity, method, permissions, callback);
            if (activity instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                // After onSaveInstanceState, showing a DialogFragment through a commit would
                // throw, so in that case, or for a plain Activity, the dialog is skipped and the
                // system prompt is asked directly.
                if (!fragmentActivity.getSupportFragmentManager().isStateSaved()) {
                    showNotifyDialog(fragmentActivity, buildDialogContent(permissions));
                    return;
                }
            }
            // The request moves from the dialog slot to the system slot, because only
            // pendingSystemRequest is answered by onRequestPermissionsResult.
            pendingSystemRequest = pendingRequest;
            pendingRequest = null;
            ActivityCompat.requestPermissions(activity, permissions, MAGIC_REQUEST_CODE);
        } else {
            // Only one system request is held at a time; a new one replaces whatever this field
            // held.
            pendingSystemRequest = new PermissionsRequest(activity, method, permissions, callback);
            ActivityCompat.requestPermissions(activity, permissions, MAGIC_REQUEST_CODE);
        }
    }

    /**
     * 找到拒绝的权限
     *
     * @param activity
     * @param permissions
     * @return
     */
    private List<String> findDeniedPermissions(Activity activity, String... permissions) {
        // Permissions with no registered group are skipped and so count as granted, cached ones
        // are skipped, and the rest are checked live. For {A, B}, where A has no group and B is
        // not granted, the result is [B].
        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            String groupPermission = getGroupPermission(permission);
            if (TextUtils.isEmpty(groupPermission)) {
                continue;
            } else if (grantedPermissionsCache.contains(permission)) {
                continue;
            } else {
                // Activity may be null here, in which case the check runs against the application
                // context from APIEnviroment.
                int result = ContextCompat.checkSelfPermission(activity == null ? APIEnviroment.getInstance().getAppContext() : activity, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionList.add(permission);
                } else {
                    // A live grant is cached under the permission string itself, so the next call
                    // skips the system check.
                    grantedPermissionsCache.add(permission);
                }
            }
        }
        return deniedPermissionList;
    }

    /**
     * 是否需要告诉用户为什么需要授权
     *
     * @param activity
     * @param permissions
     * @return
     */
    private boolean shouldShowPermissions(Activity activity, String... permissions) {
        // Returns true at the first permission that wants a rationale, and false for an empty
        // array. The system reports false for a permission never asked before and for one set to
        // not ask again, so those go straight to the system prompt.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取权限组名称
     *
     * @param permission
     * @return
     */
    private String getGroupPermission(String permission) {
        // Null maps to null, which findDeniedPermissions treats as having no group. Every other
        // string is looked up in SystemPermissionConstants.
        if (permission == null) {
            return null;
        }
        return SystemPermissionConstants.getPermissonType(permission);
    }

    /**
     * 获取权限描述
     *
     * @param permissionGroup
     * @return
     */
    private String getPermissionDesc(String permissionGroup) {
        // Returns the item's name, or null when SystemPermissionConstants has no item for the key.
        PermissionItem permissonItem = SystemPermissionConstants.getPermissonItem(permissionGroup);
        return permissonItem == null ? null : permissonItem.name;
    }

    /**
     * 根据权限组来构建dialog
     *
     * @param permissions
     * @return
     */
    private String buildDialogContent(String[] permissions) {
        // Writes one description per distinct group, joined by 、 in first-seen order. For {P1, P2,
        // P3}, where P1 and P2 share a group, the text ends with desc(P1)、desc(P3); each
        // description is looked up with the permission string itself.
        StringBuilder permissionGroup = new StringBuilder();
        permissionGroup.append("为了程序功能正常，请允许");
        permissionGroup.append(miniAppName);
        permissionGroup.append("访问您设备上的");
        HashSet<String> set = new HashSet<>();
        // Set after the first description is written, so the separator goes before every later one
        // and never before the first.
        boolean flag = false;
        for (int i = 0; i < permissions.length; i++) {
            if (!set.contains(getGroupPermission(permissions[i]))) {
                set.add(getGroupPermission(permissions[i]));
                if (flag) {
                    permissionGroup.append("、");
                }
                permissionGroup.append(getPermissionDesc(permissions[i]));
                if (!flag) {
                    flag = true;
                }
            }
        }
        return permissionGroup.toString();
    }

    /**
     * 关于AlertDialog的弹出时机
     */
    private void showAlertDialog() {
    }

    @Override
    public void requestAPIPermissons(Activity activity, @NonNull String method, String[] permissions, @NonNull IPermissionCallback callback) {
        // Below Android M (API 23) there are no runtime prompts, so the request is granted without
        // any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted(method);
            return;
        }
        if (permissions == null || permissions.length == 0) {
            callback.onGranted(method);
            return;
        }
        List<String> permissionDenied = findDeniedPermissions(activity, permissions);
        if (permissionDenied != null && permissionDenied.size() > 0) {
            // The activity is validated only when something is still denied, so a fully granted
            // request succeeds even with a null activity.
            if(checkActivityInvalide(activity)){
                callback.onDenied(5005, ErrorCodeMsg.getMsg(5005));
            }else{
                // Only the denied subset is sent on, so the dialog and the system prompt name just
                // those permissions.
                requestPermissions(activity, method, permissionDenied.toArray(new String[permissionDenied.size()]), callback);
            }
        } else {
            callback.onGranted(method);
        }
    }

    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, @NonNull int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every entry must be granted for success; an empty grantResults is a cancelled prompt,
        // which grants nothing. Granted entries are cached under their group name from getGroupPermission.
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                String groupPermission = getGroupPermission(permissions[i]);
                if (!TextUtils.isEmpty(groupPermission)) {
                    grantedPermissionsCache.add(groupPermission);
                }
            } else {
                allGranted = false;
            }
        }
        // A result only answers a request when it carries MAGIC_REQUEST_CODE and a system request
        // is pending. The field is cleared before the callback so a later result cannot answer the
        // same callback twice, and a request the callback goes on to start stays pending.
        if (requestCode == MAGIC_REQUEST_CODE && pendingSystemRequest != null) {
            final PermissionsRequest request = pendingSystemRequest;
            pendingSystemRequest = null;
            if (allGranted) {
                request.callback.onGranted(request.method);
            } else {
                request.callback.onDenied(5001, ErrorCodeMsg.getMsg(5001));
            }
        }
    }

    //弹出授权对话框
    private void showNotifyDialog(final FragmentActivity fragmentActivity, @NonNull String hint) {
        // Any earlier dialog is closed first, so at most one is shown. A pendingRequest must
        // already be set by requestPermissions, or nothing is shown.
        closeDialogFragment();
        if (pendingRequest == null) {
            MCLog.codeLog("MCSystemPermissionManager", "pendingRequest = null error!");
            return;
        }
        dialogFragment = new MCDialogFragment.Builder()
                .setTitle(miniAppName)
                .setContent(hint)
                .setCancelable(false)
                .setPositiveText("允许")
                .setNegativeText("拒绝")
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Because the dialog is built non-cancelable, back and outside touches do
                        // not close it, and one of the two buttons normally answers it.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            //允许授权
                            if (pendingRequest != null) {
                                // The system prompt is sent from the stored request, and the
                                // request then moves to pendingSystemRequest so the later result
                                // can answer it.
                                ActivityCompat.requestPermissions(pendingRequest.activityReference.get(),
                                        pendingRequest.permissions,
                                        MAGIC_REQUEST_CODE);
                                pendingSystemRequest = pendingRequest;
                                pendingRequest = null;
                            }
                        } else {
                            //拒绝授权
                            if (pendingRequest != null) {
                                // A refusal in the dialog reports the same 5001 code as a refusal
                                // at the system prompt. The fields are cleared first, so a request
                                // the callback goes on to start stays pending.
                                final PermissionsRequest request = pendingRequest;
                                pendingRequest = null;
                                pendingSystemRequest = null;
                                request.callback.onDenied(5001, ErrorCodeMsg.getMsg(5001));
                            }
                        }
                    }
                })
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // After a button click, pendingRequest is already null, so this branch
                        // runs only when the dialog closes without an answer. It drops the request
                        // without calling its callback.
                        if (pendingRequest != null) {
                            MCLog.codeLog("MCSystemPermissionManager", "showNotifyDialog error!");
                            pendingRequest = null;
                        }
                    }
                })
                .build();
        dialogFragment.show(fragmentActivity.getSupportFragmentManager(), "mc_system_auth");
    }

    private void closeDialogFragment() {
        // Acts only when a dialog exists; otherwise the field is left unchanged.
        if (dialogFragment != null && dialogFragment.getDialog() != null) {
            dialogFragment.close(true);
            dialogFragment = null;
        }
    }

    @Override
    public void onDestory() {
        // Both slots are cleared before the dialog closes, so the dismiss listener finds nothing
        // pending and no callback fires.
        pendingRequest = null;
        pendingSystemRequest = null;
        closeDialogFragment();
    }

    private boolean checkActivityInvalide(Activity activity) {
        // Activity.isDestroyed needs API 17. This method is reached only on Android M and above,
        // after the version check in requestAPIPermissons.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        return false;
    }

    public static void clearGrantedPermissionsCache() {
        // Affects every instance, because the cache is static; afterwards each permission is
        // checked again with checkSelfPermission.
        grantedPermissionsCache.clear();
    }
}
