package com.dianping.share.thirdparty.sinaapi;

/**
 * The share SDK's Weibo helper: the app key its Weibo shares register with, which the app's
 * share start-up task sets.
 */
public class SinaHelper {
    public static String APP_ID;
}
