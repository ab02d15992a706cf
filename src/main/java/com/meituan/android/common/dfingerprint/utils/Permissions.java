/*
 * Answers whether the app holds one permission, picking the check that matches the device API
 * level and the app's targetSdkVersion. Any failure is logged through DFPLog and becomes false.
 */
package com.meituan.android.common.dfingerprint.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.paladin.PaladinResources;

public class Permissions {
    static {
        PaladinResources.register("67847d3d4162a1f26494889127192fc5");
    }

    /**
     * 获取某项权限的授权结果，会考虑系统版本号和targetSdkVersion
     */
    public static boolean isPermissionGranted(String permisson, Context context){
        boolean isPermissionGranted = false;
        try {
            // Context.checkSelfPermission only exists from API 23, so older devices use the
            // support-library checker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int targetSdkVersion = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
                // An app targeting below 23 keeps its install-time grants, so it uses
                // PermissionChecker, which also reports permissions the user revoked through app
                // ops.
                if (targetSdkVersion >= 23) {
                    //高版本手机、高sdk版本
                    int granted = context.checkSelfPermission(permisson);
                    isPermissionGranted = (PackageManager.PERMISSION_GRANTED == granted) ? true : false;

                } else {
                    //高版本手机、低sdk版本
                    int granted = PermissionChecker.checkSelfPermission(context, permisson);
                    isPermissionGranted = (PermissionChecker.PERMISSION_GRANTED == granted) ? true : false;
                }
            } else {
                //低版本手机
                int granted = PermissionChecker.checkSelfPermission(context, permisson);
                isPermissionGranted = (PermissionChecker.PERMISSION_GRANTED == granted) ? true : false;
            }


        } catch (Throwable e){
            // A null context or any other failure lands here. It is logged and reported, and the
            // method answers false.
            DFPLog.error(e);
            return false;
        }
        return isPermissionGranted;
    }
}
