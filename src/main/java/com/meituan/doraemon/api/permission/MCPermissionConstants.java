/*
 * String IDs for built-in permissions: one permission group and one single permission each for
 * shop information and account information. The class holds only constants and a static block that
 * runs on class loading.
 */
package com.meituan.doraemon.api.permission;

import com.meituan.android.paladin.b;

/**
 * MC permission 常量。
 * 魔方Permission（配置&内置）以mc.permission-group开头；Permission以mc.permission开头
 */

public class MCPermissionConstants {

    //店铺列表相关魔方PermissionGroup
    public static final String MC_GROUP_SHOPS_INFO = "mc.permission-group.READ_SHOP_INFO";

    //店铺列表相关魔方Permission
    public static final String MC_READ_SHOPS_INFO = "mc.permission.READ_SHOP_INFO";

    //账户相关魔方PermissionGroup
    public static final String MC_GROUP_ACCOUNT_INFO = "mc.permission-group.READ_ACCOUNT_INFO";

    //账户相关魔方Permission
    public static final String MC_READ_ACCOUNT_INFO = "mc.permission.READ_ACCOUNT_INFO";

    static {
        b.a("00e27df63d8869322d7ab9190d220f2a");
    }
}
