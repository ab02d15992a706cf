/*
 * Collects action strings as shared constants so that every sender and listener matches the same
 * exact text. Most use one package-style prefix, but BR_REDDOT and BR_MAIN_REFRESH_B use another
 * and BR_REFRESH_REDDOT_MODULE uses a colon-separated form. A listener must therefore register the
 * full string rather than rely on a common prefix.
 */
package com.dianping.entity;

import com.meituan.android.paladin.b;

public class BRAction {

    static {
        b.a("5e6c1d73ac65c91e164082ce959b82c3");
    }

    public static final String BR_HOME = "com.dianping.dppos.main.HOME";
    public static final String BR_HOME_RESET = "com.dianping.dppos.main.RESET";
    public static final String BR_DASHBOARD = "com.dianping.dppos.main.DASHBOARD";
    public static final String BR_BANNER = "com.dianping.dppos.main.BANNER";
    public static final String BR_ADS = "com.dianping.dppos.main.ADS";
    public static final String BR_REDDOT = "com.dianping.merchant.action.RedAlerts";
    public static final String BR_MODULE = "com.dianping.dppos.main.MODULE";
    //提醒
    public static final String BR_MESSAGE_COUNT_REFRESH = "com.dianping.dppos.main.msgCountRefresh";
    public static final String BR_SHOP_SETTLEDIN_PROGRESS = "com.dianping.dppos.main.SHOPSETTLEDIN"; //初次进入门店注册过程

    public static final String BR_MAIN_REFRESH = "com.dianping.dppos.main.MAIN_REFRESH";

    public static final String BR_REFRESH_HOME_ALL_DATA = "com.dianping.dppos.home.all.data";

    public static final String BR_REFRESH_REDDOT_MODULE = "app-merchant-product-ppmfusion:updateRedDot";//刷新添加商品页面红点

    public static final String BR_ACTION_HOME_PAGE_MODULE_UPDATE = "com.dianping.dppos.home_page_module_update";//首页模块更新
    public static final String BR_ACTION_HOME_IMPORTANT_MSG = "com.dianping.dppos.home_page_important_msg";//首页更新模块：最新消息
    public static final String BR_ACTION_UNREAD_MSG_COUNT = "com.dianping.dppos.home_unread_mg_count";//未读消息个数更新action
    /**
     * Its value has a different prefix from BR_MAIN_REFRESH, so the two are separate actions
     * despite their similar names.
     */
    public static final String BR_MAIN_REFRESH_B = "com.dianping.merchant.ACCOUNT_STATUS_CHANGE";//刷新主页
}
