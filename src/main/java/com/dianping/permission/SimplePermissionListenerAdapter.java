/*
 * Turns the raw permission-check callback into a single outcome. The result counts as denied when
 * either array is null or empty, or when any result is PERMISSION_DENIED; otherwise it counts as
 * granted. Subclasses override either hook, and both hooks do nothing by default.
 */
package com.dianping.permission;

import android.content.pm.PackageManager;

import com.dianping.util.PermissionCheckHelper;

public abstract class SimplePermissionListenerAdapter implements PermissionCheckHelper.PermissionCallbackListener{

    @Override
    public void onPermissionCheckCallback(int requestCode,String permissions[], int[] grantResults) {
        if(permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0){
            onPermissionDenied();
            return;
        }
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                onPermissionDenied();
                return;
            }
        }
        onPermissionGranted();
    }

    public void onPermissionGranted(){}

    public void onPermissionDenied(){

    }


}
