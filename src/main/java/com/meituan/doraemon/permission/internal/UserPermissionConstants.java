/*
 * Keeps a second registry that adds the account and shop-info groups and registers every other
 * group regardless of SDK level, except call log, which still needs SDK 28. Its field and methods
 * hide the inherited ones of the same names, so its public lookups always read this registry,
 * never the parent's.
 */
package com.meituan.doraemon.permission.internal;

import android.os.Build;

import com.meituan.android.paladin.b;

import java.util.List;
import java.util.Set;

public class UserPermissionConstants extends SystemPermissionConstants {
    static final PermissionRegisterHelper helper;

    static {
        b.a("f13bf60e56da4a31303bc2e21a6f7718");
        helper = new PermissionRegisterHelper();
        helper.addAccount();
        helper.addShopInfo();
        helper.addCalender();
        helper.addCamera();
        helper.addLocaiton();
        helper.addMicrophone();
        helper.addStorage();
        helper.addContacts();
        helper.addPhone();
        helper.addSMS();
        helper.addSensors();
        helper.addActivityRecognition();
        // Runs after addPhone, so on SDK 28 and up the call-log permissions resolve to the
        // call-log group rather than to phone.
        if (Build.VERSION.SDK_INT >= 28) {
            helper.addCallLog();
        }
    }

    public static String getPermissonType(String permission) {
        return helper.getPermissonType(permission);
    }

    public static PermissionItem getPermissonItem(String permission) {
        return helper.getPermissonItem(permission);
    }

    public static List<PermissionItem> getAllPermissonItems() {
        return helper.getAllPermissonItems();
    }

    public static Set<String> getSupportPermissions() {
        return helper.getSupportPermissions();
    }
}
