/*
 * Checks Android runtime permissions for an API call and asks the system for any that are still
 * missing. requestAPIPermissons grants at once below API 23, for an empty list, or when nothing is
 * denied. Otherwise requestPermissions either shows an explanation dialog first, when the user has
 * denied before and the activity is a FragmentActivity, or calls the system directly. Two fields
 * carry the request: pendingRequest while the dialog is open, and pendingSystemRequest after the
 * system call, which onRequestPermissionsResult consumes to answer the callback. Granted results
 * are remembered in a static set shared by every instance.
 */
package com.meituan.doraemon.permission.internal;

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
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.permission.IPermissionCallback;
import com.meituan.doraemon.permission.IPermissionManager;
import com.meituan.doraemon.permission.IRequestPermissionsResult;
import com.meituan.doraemon.permission.PermissionsRequest;
import com.meituan.doraemon.widget.MCDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 处理系统级别的权限校验
 *
 */

public class MCSystemPermissionManager implements IPermissionManager, IRequestPermissionsResult {
    /**
     * The dialog now showing, kept so that a new dialog or onDestory can close it.
     */
    private MCDialogFragment dialogFragment;
    /**
     * The request waiting on the explanation dialog; "允许" moves it to pendingSystemRequest, while
     * "拒绝" or a dismissal clears it.
     */
    private PermissionsRequest pendingRequest;
    //已发起系统权限申请、等待onRequestPermissionsResult()回调的请求
    private PermissionsRequest pendingSystemRequest;
    private String miniAppName;
    /**
     * Static, so an entry cached by one instance is skipped by every other instance for the life
     * of the process.
     */
    private static Set<String> grantedPermissionsCache = new TreeSet<>();
    /**
     * Results with any other code still update the cache but never answer a pending request.
     */
    public static final int MAGIC_REQUEST_CODE = 16357;

    static {
        b.a("7a425b68076535870ac27f83abb8d446");
    }

    public MCSystemPermissionManager(String miniAppName) {
        this.miniAppName = miniAppName;
    }

    private void requestPermissions(Activity activity, String api, String[] permissions, IPermissionCallback callback) {

        // A rationale means the user denied before without choosing not to be asked again, so an
        // explanation is shown before asking again.
        if (shouldShowPermissions(activity, permissions)) {
            pendingRequest = new PermissionsRequest(activity, api, permissions, callback);
            if (activity instanceof FragmentActivity) {
                //之前拒绝过，先弹窗说明
                showNotifyDialog((FragmentActivity) activity, buildDialogContent(permissions));
            } else {
                // Without a FragmentActivity no dialog can be shown, so the request goes straight
                // to the system and is stored where the result callback looks for it.
                pendingSystemRequest = pendingRequest;
                pendingRequest = null;
                ActivityCompat.requestPermissions(activity, permissions, MAGIC_REQUEST_CODE);
            }
        } else {
            // Set before the system call so onRequestPermissionsResult can find it; a second
            // request made before the result replaces it, and only the newer callback is answered.
            pendingSystemRequest = new PermissionsRequest(activity, api, permissions, callback);
            ActivityCompat.requestPermissions(activity, permissions, MAGIC_REQUEST_CODE);
        }
    }

    /**
     * check查找哪些权限要通过系统拿取。此次会将其加入cache缓存
     *
     * @param permissions permission列表
     * @return 要单独请求的权限
     */
    private List<String> findDeniedPermissions(String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            //除去permission没对应groupPermission或者已经授权过的。
            if (!TextUtils.isEmpty(getGroupPermission(permission)) && !grantedPermissionsCache.contains(permission)) {
                if (ContextCompat.checkSelfPermission(MCEnviroment.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                } else {
                    // Already granted by the system, so it is cached and later calls skip
                    // checkSelfPermission.
                    grantedPermissionsCache.add(permission);
                }
            }
        }
        return deniedPermissions;
    }

    /**
     * 检查是否尝试过申请
     *
     * @param activity    当前的activity
     * @param permissions permissions
     * @return 是否拒绝过申请，且未选择不再提示
     */
    private boolean shouldShowPermissions(Activity activity, String... permissions) {
        // True as soon as any one permission needs a rationale; for {A, B} where only B was denied
        // before, the loop returns true at B.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private String getGroupPermission(String permission) {
        if (permission == null) {
            return null;
        }
        return SystemPermissionConstants.getPermissonType(permission);
    }

    private String getPermissionDesc(String permission) {
        PermissionItem item = SystemPermissionConstants.getPermissonItem(permission);
        if (item != null) {
            return item.name;
        }
        return null;
    }

    private String buildDialogContent(String[] permissions) {
        StringBuilder sb = new StringBuilder();
        sb.append("为了程序功能正常，请允许")
                .append(miniAppName)
                .append("访问您设备上的");

        // Groups already described, so each group is named once, in the order its first permission
        // appears.
        Set<String> groupCache = new HashSet<>();
        boolean add = false;
        for (int i = 0; i < permissions.length; i++) {
            if (!groupCache.contains(getGroupPermission(permissions[i]))) {
                groupCache.add(getGroupPermission(permissions[i]));
                // The separator goes before every description after the first; for A and B in one
                // group and C in another, the text ends in desc(A)、desc(C).
                if (add) {
                    sb.append("、");
                }
                sb.append(getPermissionDesc(permissions[i]));
                if (!add) {
                    add = true;
                }
            }
        }
        return sb.toString();
    }


    private void showAlertDialog() {

    }


    @Override
    public void requestAPIPermissons(Activity activity,@NonNull String api, String[] permissions,
                                     @NonNull IPermissionCallback callback) {
        //1.是否进行版本检测
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted(api);
            return;
        }

        // An API with no permissions configured needs nothing from the system.
        if (permissions == null || permissions.length == 0) {
            callback.onGranted(api);
            return;
        }

        List<String> deniedPermissions = findDeniedPermissions(permissions);

        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            //2.如果Activity销毁时，直接返回
            if (checkActivityInvalide(activity)) {
                callback.onDenied(5005, ErrorCodeMsg.getMsg(5005));
            } else {
                // Only the still-denied permissions are passed on, so both the prompt and the
                // dialog text cover just those.
                requestPermissions(activity, api, deniedPermissions.toArray(new String[deniedPermissions.size()]), callback);
            }
        } else {
            callback.onGranted(api);
        }
    }

    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, @NonNull int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array means the request was interrupted and counts as denied.
        boolean isAllGranted = grantResults.length > 0;
        // The cache is updated for every result, whatever the request code. Each granted entry
        // adds its group name, and any other result makes the whole request count as denied.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                String group = getGroupPermission(permissions[i]);
                if (!TextUtils.isEmpty(group)) {
                    grantedPermissionsCache.add(group);
                }

            } else {
                isAllGranted = false;
            }
        }

        if (requestCode == MAGIC_REQUEST_CODE) {
            if (pendingSystemRequest != null) {
                // Cleared before the callback so a later result cannot answer the same callback
                // twice, and a request the callback goes on to start stays pending.
                final PermissionsRequest request = pendingSystemRequest;
                pendingSystemRequest = null;
                if (isAllGranted) {
                    request.callback.onGranted(request.method);
                } else {
                    request.callback.onDenied(5150,
                            ErrorCodeMsg.getMsg(5150));
                }
            }
        }
    }

    private void showNotifyDialog(final FragmentActivity activity, @NonNull String content) {
        // Only one dialog is kept, so any previous one is closed before pendingRequest is checked.
        closeDialogFragment();
        // Callers set pendingRequest before this call; without it, the buttons would have nothing
        // to answer.
        if (pendingRequest == null) {
            MCLog.codeLog("MCSystemPermissionManager", "pendingRequest = null error!");
            return;
        }

        dialogFragment = new MCDialogFragment.Builder()
                .setTitle(miniAppName)
                .setContent(content)
                .setCancelable(false)
                .setPositiveText("允许")
                .setNegativeText("拒绝")
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "允许" hands the stored request to the system prompt and moves it to
                        // pendingSystemRequest, where onRequestPermissionsResult answers it.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (pendingRequest != null) {
                                ActivityCompat.requestPermissions(pendingRequest.activityReference.get(),
                                        pendingRequest.permissions, MAGIC_REQUEST_CODE);

                                pendingSystemRequest = pendingRequest;
                                pendingRequest = null;
                            }

                        } else {
                            if (pendingRequest != null) {
                                // Denying here answers with 5150 without asking the system. The
                                // fields are cleared first, so a request the callback goes on to
                                // start stays pending.
                                final PermissionsRequest request = pendingRequest;
                                pendingRequest = null;
                                pendingSystemRequest = null;
                                request.callback.onDenied(5150, ErrorCodeMsg.getMsg(5150));
                            }
                        }
                    }
                })
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Both click handlers clear pendingRequest first, so a value still here
                        // means the dialog closed without a button press; the request is dropped
                        // and its callback gets no answer.
                        if (pendingRequest != null) {
                            MCLog.codeLog("MCSystemPermissionManager", "showNotifyDialog error!");
                            pendingRequest = null;
                        }
                    }
                })
                .build();

        dialogFragment.show(activity.getSupportFragmentManager(), "mc_system_auth");
    }

    private void closeDialogFragment() {
        // A fragment without a live dialog is left alone, and the field keeps its reference.
        if ((dialogFragment != null) && (dialogFragment.getDialog() != null)) {
            dialogFragment.close(true);
            dialogFragment = null;
        }
    }

    @Override
    public void onDestory() {
        // Both pending requests are dropped without answering their callbacks, and then any open
        // dialog is closed.
        this.pendingRequest = null;
        this.pendingSystemRequest = null;
        closeDialogFragment();
    }

    private boolean checkActivityInvalide(Activity activity) {
        return activity == null
                || activity.isFinishing()
                || activity.isDestroyed();
    }

}
