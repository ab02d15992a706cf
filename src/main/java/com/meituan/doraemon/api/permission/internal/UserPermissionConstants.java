/*
 * Builds a second, separate helper that registers the account and shop groups and, regardless of
 * release, every Android group the helper defines except call log, which is added only from
 * Android 9. Its field and static methods hide the parent's same-named ones, so calls through this
 * class read this table. Initializing this class first initializes the parent, which fills the
 * parent's table too.
 */
package com.meituan.doraemon.api.permission.internal;

import android.os.Build;

import com.meituan.android.paladin.b;

import java.util.List;
import java.util.Set;

public class UserPermissionConstants extends SystemPermissionConstants {

    static {
        b.a("0056cea4a7f81de466107d0f6be3725f");
    }

    static final PermissionRegisterHelper helper = new PermissionRegisterHelper();

    static {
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

        //以下权限 Android 9.0 之后才有
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Placed after addPhone so the call-log permissions move into this group.
            helper.addCallLog();
        }
    }

    public static String getPermissonType(String permission) {
        return helper.getPermissonType(permission);
    }

    /**
     * 根据原生权限 获取权限组信息 （目前）
     *
     * @return null否则为对应的权限群组对象。
     */
    public static PermissionItem getPermissonItem(String permisson) {
        return helper.getPermissonItem(permisson);
    }

    public static List<PermissionItem> getAllPermissonItems() {
        return helper.getAllPermissonItems();
    }

    public static Set<String> getSupportPermissions() {
        return helper.getSupportPermissions();
    }
}
