/*
 * String actions for broadcasts that the merchant home screen sends and listens for;
 * MerchantMainDataSource sends the BIZ, DASHBOARD, BANNER, ADS and MODULE actions after its
 * home-page requests finish, fail or are reset.
 */
package com.dianping.merchant.main.entity;

public class BRAction {

    /**
     * 首页的BroadcastReceiver的相关Action
     */
    public static final String BR_HOME = "com.dianping.dppos.main.HOME"; // 收到首页刷新广播
    public static final String BR_REFRESH_REDDOT_MODULE = "app-merchant-product-ppmfusion:updateRedDot"; //收到相关模块的红点更新广播
    public static final String BR_MAIN_REFRESH = "com.dianping.dppos.main.MAIN_REFRESH"; // 刷新首页广播
    public static final String BR_REDDOT = "com.dianping.merchant.action.RedAlerts"; // 更新业务中心的小红点
    public static final String BR_HOME_RESET = "com.dianping.dppos.main.RESET"; // 重置首页还原广播
    public static final String BR_DASHBOARD = "com.dianping.dppos.main.DASHBOARD"; // 收到DashBoard数据返回的广播
    public static final String BR_BANNER = "com.dianping.dppos.main.BANNER";    // 收到Banner数据返回的广播
    public static final String BR_ADS = "com.dianping.dppos.main.ADS";  // 收到Ads数据返回的广播
    public static final String BR_MODULE = "com.dianping.dppos.main.MODULE";    // 收到Module返回的广播
    /**
     * Sent when business data is stored, when the business request fails, and by resetData.
     */
    public static final String BR_BIZ = "com.dianping.dppos.main.BIZ";

    /**
     * Same purpose as BR_MAIN_REFRESH but a different action string, so a receiver must register
     * for each one separately.
     */
    public static final String BR_MAIN_REFRESH_B = "com.dianping.merchant.ACCOUNT_STATUS_CHANGE"; // 刷新首页广播

}
