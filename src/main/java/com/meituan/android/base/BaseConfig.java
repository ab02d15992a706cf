/*
 * Holds process-wide settings as public static fields with fixed initial values that any code can
 * read or overwrite; nothing here synchronizes access.
 */
package com.meituan.android.base;

/**
 * 基础通用环境常量类
 */
public class BaseConfig {

    static {
        com.meituan.android.paladin.b.a("794de2e6c9f198428c0bcb525b767076");
    }

    /**
     * Starts true, so anything that checks this flag sees debug behaviour until some code sets it
     * false.
     */
    public static boolean debuggable = true;

    /**
     * Starts at -1, a value no real API level takes.
     */
    public static int sdkLevel = -1;

    public static String versionCode = "0";

    // 渠道号
    public static String channelId = "0";

    // 渠道名
    public static String channel;

    // 编译TAG
    public static String buildTag = "";

    // 设备ID
    public static String deviceId = "000000000000000";

    // 用户渠道类型
    public static String userType = "group";

    // dp值和px的比例系数
    public static float density;

    public static String extra = "";

    /**
     * Starts at -1 until some code assigns a time.
     */
    public static long launchTime = -1;

    public static String extraInfo = "";
    
    private static String abi = "arm";
    private static boolean abiChecked = false;
    
    public static String buildNumber = "";

}
