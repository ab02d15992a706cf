package com.dianping.share.enums;

/**
 * Template classification (对应模板分类)
 */
public enum ShareType {
    SHOP, //默认为Web, 商户分享(店铺)
    DEAL, //默认为Web, 团购分享
    WEB,  //Web分享
    APP,  //普通的App分享
    Pay,  //打赏
    LuckyMoney,//红包
    HotelProd,
    FEED,
    MultiShare,
}
