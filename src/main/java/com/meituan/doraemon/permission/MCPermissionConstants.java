/*
 * String identifiers for the shop-info and account-info mini-app permissions, each given as a
 * single permission name and as its permission-group name.
 */
package com.meituan.doraemon.permission;

import com.meituan.android.paladin.b;

public class MCPermissionConstants {
    public static final String MC_READ_SHOPS_INFO = "mc.permission.READ_SHOP_INFO";

    public static final String MC_GROUP_SHOPS_INFO = "mc.permission-group.READ_SHOP_INFO";

    public static final String MC_READ_ACCOUNT_INFO = "mc.permission.READ_ACCOUNT_INFO";

    public static final String MC_GROUP_ACCOUNT_INFO = "mc.permission-group.READ_ACCOUNT_INFO";

    static {
        b.a("4e3d87540278ec2141d97ac5ae73b5f4");
    }
}
