package com.dianping.diting;

/**
 * 埋点中可以自定义的字段的key
 */

public enum DTInfoKeys {

    /**
     * 订单 ID
     */
    ORDER_ID("order_id"),

    /**
     * 行业 ID
     */
    CAT_ID("cat_id"),

    /**
     * POI ID
     */
    POI_ID("poi_id"),

    /**
     * 团购 ID
     */
    DEAL_ID("deal_id"),

    /**
     * 电影 ID
     */
    MOVIE_ID("movie_id"),

    /**
     * 商品 ID
     */
    GOODS_ID("goods_id"),

    /**
     * 买单 ID
     */
    MAITON_ID("maiton_id"),

    /**
     * 优惠券 ID
     */
    COUPON_ID("coupon_id"),

    /**
     * 地域 ID
     */
    REGION_ID("region_id"),

    STID("stid"),

    CTPOI("ctpoi"),

    /**
     * trace-id
     */
    TRACE_ID("trace_id"),

    /**
     * 搜索关键字
     */
    KEYWORD("keyword"),

    /**
     * 活动 ID
     */
    ACTIVITY_ID("activity_id"),

    /**
     * 影院 ID
     */
    CINEMA_ID("cinema_id"),

    /**
     * 排序 ID
     */
    SORT_ID("sort_id"),

    /**
     * 筛选 ID
     */
    SELECT_ID("select_id"),

    /**
     * 搜索 ID
     */
    SEARCH_ID("search_id"),

    /**
     * 查询 ID
     */
    QUERY_ID("query_id"),

    /**
     * 团单 ID
     */
    DEALGROUP_ID("dealgroup_id"),

    /**
     * 签到 ID
     */
    CHECKIN_ID("checkin_id"),

    /**
     * 预订 ID
     */
    BOOK_ID("book_id"),

    /**
     * 会员卡 ID
     */
    MEMBER_CARD_ID("member_card_id"),

    /**
     * 栏目位置索引
     */
    SECTION_INDEX("section_index"),

    /**
     * 索引
     */
    INDEX("index"),

    /**
     * 广告ID
     */
    AD_ID("ad_id"),

    /**
     * 预支付
     */
    PREPAY_INFO("prepay_info"),

    /**
     * 评价 ID
     */
    REVIEW_ID("review_id"),

    /**
     * 业务线
     */
    BU_ID("bu_id"),

    /**
     * 为了记录额外的标题
     */
    TITLE("title"),

    UTM("utm"),

    /**
     * 业务ID
     */
    BIZ_ID("biz_id"),

    /**
     * 商户 UUID
     */
    SHOP_UUID("shopuuid");


    /**
     * Key string each constant stands for, and the value toString returns.
     */
    private final String key;
    private final boolean deprecated;

    DTInfoKeys(String key) {
        this.key = key;
        this.deprecated = false;
    }

    DTInfoKeys(String key, boolean deprecated) {
        this.key = key;
        this.deprecated = deprecated;
    }

    /**
     * Returns the lowercase key string rather than the constant name, so SHOP_UUID yields
     * "shopuuid".
     */
    @Override
    public String toString() {
        return key;
    }

    /**
     * Returns the flag from the two-argument constructor; every constant here uses the
     * one-argument form, so each answers false.
     */
    public final boolean isCustom() {
        return this.deprecated;
    }
}
