/*
 * Shared constants for login: storage keys, timing, SDK version, token API paths and a fallback
 * address.
 */
package com.sankuai.xm.login;

public class LoginConst {
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, which is 12 hours.
     */
    public static final long LOGIN_IP_VALID_TIME = 12 * 60 * 60 *1000L;    //登录IP的有效时间，单位ms
    public final static String SDK_VERSION_LOG = "1.7.6";    //sdk的版本号
    /**
     * The number packs 1.7.6 as 1*1000000 + 7*1000 + 6 = 1007006.
     */
    public final static int SDK_VERSION = 1007006;    // 1.7.6版本号
    public final static String LOGIN_IP_KEY = "DX_SDK_LOGIN_IP"; //登录地址的key
    public final static String LOGIN_PORT_KEY = "DX_SDK_LOGIN_PORT";
    public final static String LOGIN_SUCC_TIME = "LOGIN_SUCC_TIME";

    public final static String CORP_ID_KEY = "CORP_ID_KEY";
    public static final String LOGIN_DEVICE_ID = "DX_SDK_DEVICE_ID";
    public static final int MEITUAN_CID = 1;
    /**
     * Paths only, with no host part.
     */
    public static final String URL_TOKEN_DEL = "/token/api/v1/del";
    public static final String URL_TOKEN_SET = "/token/api/v1/set";
    public final static String LVS_IP_FALLBACK = "203.0.113.20";
}
