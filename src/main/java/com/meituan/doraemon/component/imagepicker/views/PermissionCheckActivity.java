/*
 * Base activity that runs a runtime-permission check and reports the outcome through one
 * PermissionCallback. checkBasePermission answers at once when the device is below API 23 or
 * everything is already granted. Otherwise it asks the system, sometimes after a rationale dialog,
 * and the answer comes back in onRequestPermissionsResult under request code 100. Both paths judge
 * the final result with checkPermission, which also consults app ops, so a permission that is
 * granted but blocked as an app op still ends in onPermissionDenied. The pending callback lives in
 * one field and is cleared once delivered.
 */
package com.meituan.doraemon.component.imagepicker.views;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.widget.Toast;

import com.dianping.dppos.R;

/**
 * 权限检查类
 */

public abstract class PermissionCheckActivity extends ImageToolbarActivity {

    /**
     * Request code for requests made here; results with any other code are passed to the
     * superclass.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;
    /**
     * Callback of the most recent check; a new call overwrites it, and it is set to null after one
     * delivery so it fires at most once.
     */
    private PermissionCallback permissionRunnable;

    public interface PermissionCallback {

        void onPermissionGranted();

        void onPermissionDenied();

    }

    protected void checkBasePermission(@NonNull String reason, PermissionCallback runnable, String... permissions) {
        // Null or empty permissions return without calling the callback at all.
        if (permissions == null || permissions.length == 0) {
            return;
        }

        permissionRunnable = runnable;

        // Below API 23 no request dialog is shown, but the outcome still goes through
        // checkPermission, which can report denial through app ops.
        if (Build.VERSION.SDK_INT < 23 || checkPermissionGranted(permissions)) {
            if (permissionRunnable != null) {
                if (checkPermission(permissions)) {
                    permissionRunnable.onPermissionGranted();
                } else {
                    permissionRunnable.onPermissionDenied();
                }
                permissionRunnable = null;
            }
            return;
        }

        requestPermission(reason, REQUEST_CODE_PERMISSION, permissions);
    }

    /**
     * Returns false at the first permission not granted and stops checking the rest.
     */
    private boolean checkPermissionGranted(String[] permissions) {
        boolean hasAllPermissions = true;
        for (String permission : permissions) {
            //检查是否有对应的权限
            int result = ActivityCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasAllPermissions = false;
                break;
            }
        }
        return hasAllPermissions;
    }

    /**
     * If any permission needs a rationale, the request is sent only when the user taps the
     * dialog's positive button; otherwise it is sent right away. Either way the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermission(String reason, final int requestCode, final String[] permissions) {

        if (shouldShowRequestPermissionRationale(permissions)) {
            //让用户知道我们为什么需要获取那个权限，给出对应的提示
            new AlertDialog.Builder(PermissionCheckActivity.this)
                    .setTitle("提示")
                    .setMessage(reason)
                    .setPositiveButton(R.string.np_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //申请权限
                            ActivityCompat.requestPermissions(PermissionCheckActivity.this, permissions, requestCode);
                        }
                    }).show();
        } else {
            //申请权限
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    /**
     * 调用shouldShowRequestPermissionRationale的方法的一些情况的解释
     * -1. 没有申请过权限，申请就是了，所以返回false
     * -2. 申请了用户拒绝了，那你就要提示用户了，所以返回true
     * -3. 用户选择了拒绝并且不再提示，那你也不要申请了，也不要提示用户了，所以返回false
     * -4. 设备策略禁止当前应用获取这个权限的授权，所以返回false
     */
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        boolean showRequestPermissionRationale = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showRequestPermissionRationale = true;
                break;
            }
        }
        return showRequestPermissionRationale;
    }

    @TargetApi(16)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this class's request code is handled here; a result with, for example, code 1 goes
        // to super.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Every grant result must be PERMISSION_GRANTED; an empty array, as when the request
            // is interrupted, takes the denied branch.
            if (verifyPermissions(grantResults)) {
                if (permissionRunnable != null) {
                    // Runtime grants alone are not enough: the app-op check can still turn this
                    // into onPermissionDenied.
                    if (checkPermission(permissions)) {
                        permissionRunnable.onPermissionGranted();
                    } else {
                        permissionRunnable.onPermissionDenied();
                    }
                    permissionRunnable = null;
                }
            } else {
                // One denied permission is enough to show the toast and report denial, even if the
                // others in the request were granted.
                Toast.makeText(this, "暂无权限执行相关操作！", Toast.LENGTH_SHORT).show();
                if (permissionRunnable != null) {
                    permissionRunnable.onPermissionDenied();
                    permissionRunnable = null;
                }
                return;
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 检查所有的权限是否通过
     */
    public boolean verifyPermissions(int[] grantResults) {
        // Null or empty results count as failure; otherwise every entry must be granted, so
        // {GRANTED, DENIED} returns false.
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds the single-permission results with &&, so after the first failure the remaining checks
     * are skipped by short-circuit; an empty argument list gives true.
     */
    protected boolean checkPermission(@NonNull String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted = granted && (checkPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return granted;
    }

    /**
     * Returns PERMISSION_GRANTED, PERMISSION_DENIED, or PERMISSION_DENIED_APP_OP when the
     * permission is granted but its app op is not allowed.
     */
    protected int checkPermission(@NonNull String permission) {
        // Checks the grant for this process's own pid and uid.
        int result = checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        if (result == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String op = AppOpsManagerCompat.permissionToOp(permission);

        // A permission with no matching app op is decided by the grant alone.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        // noteProxyOp records the op for this package and returns its mode; any mode other than
        // MODE_ALLOWED maps to the app-op denial.
        int mode = AppOpsManagerCompat.noteProxyOp(this, op, getPackageName());
        return (mode == AppOpsManagerCompat.MODE_ALLOWED) ? PackageManager.PERMISSION_GRANTED : PermissionChecker.PERMISSION_DENIED_APP_OP;
    }
}
