/*
 * Holds the HTTP method names "POST" and "PUT" as shared string constants, plus a log tag.
 */
package com.meituan.android.common.unionid.oneid.network;

import com.meituan.android.paladin.b;

/**
 * oneid 网络请求相关常量
 */
public class OneIdNetworkTool {

    public static final String POST = "POST";
    public static final String PUT = "PUT";
    private static final String TAG_LOG = "OneIdTool";

    static {
        b.a("f3537696b01821c32eebef535291bdbb");
    }

}
