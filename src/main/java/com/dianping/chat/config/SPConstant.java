package com.dianping.chat.config;

/**
 * SharedPreference KEY constant
 */
public class SPConstant {

    /**
     * 商户接单状态
     */
    public final static String ACCOUNT_STATUS = "wedAccountStatus";

    /**
     * 是否是首次启动app
     */
    public final static String FIRST_LAUNCH_TIME = "wedFirstLaunchTime";

    /**
     * 引导页的版本号
     */
    public final static String GUIDED_VERSION = "wedGuidedVersion";

    /**
     * 订单搜索历史记录
     */
    public final static String ORDER_SEARCH_HISTORY = "wedOrderSearchHistory";
}
