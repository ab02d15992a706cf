/*
 * Mutable holder for one server reply: message, request code, JSON payload and business status.
 */
package com.meituan.android.common.unionid.oneid.network;

import com.google.gson.JsonElement;
import com.meituan.android.paladin.b;

/**
 * 返回数据
 */
public class RealResponse {

    public String message; // 返回的信息

    /**
     * Stays -1 until a reply sets it.
     */
    public int code = -1; // 返回的请求码

    public JsonElement data; // 服务器返回的json数据

    public int serviceStatus; // 业务状态

    static {
        b.a("4b3c01dd11077ff904bf8e9db71e8479");
    }
}
