package com.meituan.android.paybase.idcard.params;

/**
 * The ID-card check's launch values, kept for every page of the flow and its reports: the
 * business id and whether a hand-held photo is needed ("0": no), from the demo page's link, and
 * the real name the pay server knows.
 */
public final class IdCardAnalyseParams {

    private static String bizId;
    private static String needHandIdPhoto;
    private static String userName;

    private IdCardAnalyseParams() {
    }

    public static String getBizId() {
        return bizId;
    }

    public static void setBizId(String value) {
        bizId = value;
    }

    public static String getNeedHandIdPhoto() {
        return needHandIdPhoto;
    }

    public static void setNeedHandIdPhoto(String value) {
        needHandIdPhoto = value;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String value) {
        userName = value;
    }
}
