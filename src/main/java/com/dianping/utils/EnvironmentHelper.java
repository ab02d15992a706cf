/*
 * Reads the "net" entry from the "environment" cipstorage store and returns "product" when it is
 * unset; LogoutHelper branches on this value.
 */
package com.dianping.utils;

import com.dianping.app.DPApplication;

public class EnvironmentHelper {

    /**
     * 获取当前环境, 默认值是product
     */
    public static String getEnvironment() {
        return com.meituan.android.cipstorage.m.a(DPApplication.instance(), "environment", 2).b("net", "product");
    }

    static {
        com.meituan.android.paladin.b.a("1f7487a2483a0f988068b37eed2f0de1");
    }
}
