/*
 * Holds one shared registry of the groups this device's SDK level handles and exposes
 * package-private lookups on it. The static block fills it once when the class is initialized.
 * Groups added only from SDK 23, 28 or 29 are absent on older devices, so lookups for them return
 * null there.
 */
package com.meituan.doraemon.permission.internal;

import android.os.Build;

import com.meituan.android.paladin.b;

public class SystemPermissionConstants {
    static final PermissionRegisterHelper helper;

    static {
        b.a("480f4ba2bceb454cf4fd239aeb13ff9e");
        helper = new PermissionRegisterHelper();
        helper.addCalender();
        helper.addCamera();
        helper.addLocaiton();
        helper.addMicrophone();
        helper.addStorage();
        if (Build.VERSION.SDK_INT >= 23) {
            helper.addContacts();
            helper.addPhone();
            helper.addSMS();
            helper.addSensors();
        }
        if (Build.VERSION.SDK_INT >= 28) {
            // Runs after addPhone so the call-log permissions end up in their own group.
            helper.addCallLog();
        }
        if (Build.VERSION.SDK_INT >= 29) {
            helper.addActivityRecognition();
        }
    }

    static String getPermissonType(String permission) {
        return helper.getPermissonType(permission);
    }

    static PermissionItem getPermissonItem(String permission) {
        return helper.getPermissonItem(permission);
    }
}
