/*
 * Holds request paths, intent extra keys, payment callback URIs and the purchase notice text. It
 * also has two helpers that put a phone number into the notice and mask it for display.
 */
package com.dianping.merchant.membercard.utils;

import android.text.TextUtils;

public class ConstantUtils {

    public static final String WELIFE_PHONE = "4000000000";
    public static final String WELIFE_SMS_AVAILABLE_RECHARGE_OPTION_REQUEST_PATH = "mc/order/showpayamounts.mp";
    public static final String WELIF_SMS_RECHARGE_CREATE_ORDER_REQUEST_PATH = "mc/order/createsmsorder.mp";
    public static final String WELIFE_ORDER_INFO_KEY = "com.dianping.merchant.membercard.activity.WeLifeOrderShopListActivity.order.info";
    public static final String WELIFE_ORDER_SELECTED_SHOPS = "com.dianping.merchant.membercard.activity.WeLifeOrderShopListActivity.selected.shops";

    public static final String WELIFE_CREATE_STARTEUP_ORDER_REQUEST_PATH = "mc/order/createstartuporder.mp";
    public static final String WELIFE_STARTUP_ORDER_REQUEST_PATH = "mc/order/queryorderinfo.mp";
    public static final String WELIFE_PAY_FAIL_CALL_BACK_URL = "dpmer://welifeorderpayfail";
    public static final String WELIFE_PAY_SUCCESS_CALL_BACK_URL = "dpmer://welifeorderpaysuccess";
    public static final String WELIFE_ORDER_PAY_SUCCESS = "com.dianping.merchant.membercard.startup.paid";

    public static final String STARTUP_PURCHASE_DESC_TEXT = "您的【微生活会员卡服务】会在收到付款后3个工作日内开通，通知短信及账号密码将发到手机号*，请及时查收。";


    /**
     * Replaces each "*" in the notice with the given number. A null or empty number becomes "", so
     * the marker is simply dropped instead of showing "null".
     */
    public static String formatPurchasedStartupTip(String phoneNumber) {
        if(TextUtils.isEmpty(phoneNumber))phoneNumber = "";
        return STARTUP_PURCHASE_DESC_TEXT.replace("*", phoneNumber);
    }

    public static String formatPhoneNumber(String phoneNumber) {
        // Only numbers longer than 10 characters are masked. Characters 3 to 6 become "****", so
        // "12345678901" becomes "123" + "****" + "8901". Null, empty or shorter input is returned
        // unchanged.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 10) {
            String prefix = phoneNumber.substring(0, 3);
            String suffix = phoneNumber.substring(7);
            phoneNumber = prefix + "****" + suffix;
        }
        return phoneNumber;
    }
}
