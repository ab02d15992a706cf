package com.dianping.share.thirdparty.wxapi;

/**
 * The share SDK's WeChat helper: the app id its WeChat shares register with, which the app's
 * share start-up task sets.
 */
public class WXHelper {
    public static String APP_ID;
}
