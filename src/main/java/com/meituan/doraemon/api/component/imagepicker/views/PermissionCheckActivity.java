/*
 * Wraps runtime permission requests around a one-shot callback: checkBasePermission stores the
 * callback, then either asks the system for the permissions or, on older platforms or when they
 * are already held, reports at once. onRequestPermissionsResult picks up the stored callback for
 * its own request code and clears it after one call, so only one request can be pending and a new
 * call replaces an older callback. Final grant decisions go through checkPermission, which checks
 * both the permission and its matching app-op.
 */
package com.meituan.doraemon.api.component.imagepicker.views;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.widget.Toast;

import com.dianping.dppos.R;

public abstract class PermissionCheckActivity extends ImageToolbarActivity {

    /**
     * Request code shared by every request from this class; results with other codes go to the
     * superclass.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;

    private PermissionCallback permissionRunnable;


    /**
     * 检查操作权限
     *
     * @param message            用户提示
     * @param permissionRunnable 授权成功callback
     * @param permissions        权限列表
     */
    protected void checkBasePermission(@NonNull String message, PermissionCallback permissionRunnable, String... permissions) {
        // With no permissions given, no callback is called at all, not even a denial.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        this.permissionRunnable = permissionRunnable;
        // Below API 23 permissions are fixed at install, so the else branch decides at once; it
        // still runs checkPermission, which reports denial when an app-op is blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionGranted(permissions)) {
            //需要动态权限检测
            requestPermission(message, REQUEST_CODE_PERMISSION, permissions);
        } else {
            if (this.permissionRunnable != null) {
                if (checkPermission(permissions)) {
                    this.permissionRunnable.onPermissionGranted();
                } else {
                    this.permissionRunnable.onPermissionDenied();
                }
                this.permissionRunnable = null;
            }
        }
    }

    /**
     * True only when every permission is granted; the loop stops at the first missing one.
     */
    private boolean checkPermissionGranted(String[] permissions) {
        boolean isPermission = false;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                isPermission = false;
                break;
            } else {
                isPermission = true;
            }
        }
        return isPermission;
    }

    private void requestPermission(String message, int requestCode, final String[] permissions) {
        // The explanation dialog appears if any permission has a rationale to show, and its
        // positive button starts the system request; dismissing it another way sends no request
        // and leaves the stored callback uncalled.
        if (shouldShowRequestPermissionRationale(permissions)) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton(R.string.np_dialog_positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PermissionCheckActivity.this, permissions, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        boolean shouldShow = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                shouldShow = true;
                break;
            }
        }
        return shouldShow;
    }


    @TargetApi(16)
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Even when all results are granted, checkPermission runs again, so a blocked app-op
            // turns a granted result into a denial.
            if (verifyPermissions(grantResults)) {
                if (permissionRunnable != null) {
                    if (checkPermission(permissions)) {
                        permissionRunnable.onPermissionGranted();
                    } else {
                        permissionRunnable.onPermissionDenied();
                    }
                    permissionRunnable = null;
                }
            } else {
                // An empty or partly denied result shows a toast and reports denial.
                Toast.makeText(this, "暂无权限执行相关操作！", Toast.LENGTH_SHORT).show();
                if (permissionRunnable != null) {
                    permissionRunnable.onPermissionDenied();
                    permissionRunnable = null;
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Empty results, which the system returns when a request is interrupted, count as not granted;
     * any value other than 0, PERMISSION_GRANTED, fails.
     */
    public boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != 0) {
                return false;
            }
        }
        return true;
    }

    protected boolean checkPermission(@NonNull String... permissions) {
        // ANDs the per-permission results; the && short-circuits, so checks stop after the first
        // denial, and an empty list yields true.
        boolean granted = true;
        for (String permission : permissions) {
            granted = granted && checkPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    protected int checkPermission(@NonNull String permission) {
        int result = PackageManager.PERMISSION_DENIED;
        // Calls Context.checkPermission with this process's pid and uid.
        if (checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
            result = PackageManager.PERMISSION_DENIED;
        } else {
            // A permission with no app-op is granted on the plain check alone; otherwise
            // noteProxyOp must return MODE_ALLOWED, and any other mode gives
            // PERMISSION_DENIED_APP_OP, which the varargs overload treats as denied.
            String op = AppOpsManagerCompat.permissionToOp(permission);
            if (op == null) {
                result = PackageManager.PERMISSION_GRANTED;
            } else if (AppOpsManagerCompat.noteProxyOp(this, op, this.getPackageName()) != AppOpsManagerCompat.MODE_ALLOWED) {
                result = PermissionChecker.PERMISSION_DENIED_APP_OP;
            } else {
                result = PackageManager.PERMISSION_GRANTED;
            }
        }
        return result;
    }


    /**
     * Each stored callback receives at most one of these calls before it is cleared.
     */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
