/*
 * Outcome of a permission request: a grant with tips, or a coded denial.
 */
package com.meituan.doraemon.permission;

public interface IPermissionCallback {
    void onGranted(String permissionTips);

    void onDenied(int code, String errorMsg);
}
