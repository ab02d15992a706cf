/*
 * Builds one shared helper in a static initializer and registers groups according to the running
 * release: five always, four more from Android 6, call log from Android 9 and activity recognition
 * from Android 10. Its static methods forward lookups to that helper.
 */
package com.meituan.doraemon.api.permission.internal;

import android.os.Build;

import com.meituan.android.paladin.b;

/**
 * <p>注册平台框架支持的权限</p>
 *
 */
public class SystemPermissionConstants {

    static {
        b.a("e0e12c034b727609d7482ea926373067");
    }

    static final PermissionRegisterHelper helper = new PermissionRegisterHelper();

    static {
        helper.addCalender();
        helper.addCamera();
        helper.addLocaiton();
        helper.addMicrophone();
        helper.addStorage();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            helper.addContacts();
            helper.addPhone();
            helper.addSMS();
            helper.addSensors();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Runs after addPhone, so the call-log permissions are remapped from the phone group
            // to this group.
            helper.addCallLog();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            helper.addActivityRecognition();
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
}
