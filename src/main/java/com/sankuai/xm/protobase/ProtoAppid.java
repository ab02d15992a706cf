/*
 * Numeric application ids as short constants, one per client app, numbered 1 to 20 with no gaps or
 * repeats, so each value names exactly one constant.
 */
package com.sankuai.xm.protobase;

public class ProtoAppid {
    /**
     * Because these are shorts, they fit short fields without a cast; a new id would take 21, the
     * next unused value, and nothing here checks for clashes.
     */
    public static final short APPID_XMAPP =            1;
    public static final short APPID_XMMBP =            2;
    public static final short APPID_WAIMAI =           3;   //外卖App
    public static final short APPID_WAIMAI_BIZ =       4;   //外卖商家
    public static final short APPID_HOTEL =            5;   //美团酒店App
    public static final short APPID_HOTEL_BIZ =        6;   //美团酒店商家
    public static final short APPID_MEITUAN =          7;   //美团App
    public static final short APPID_MEITUAN_BIZ =      8;
    public static final short APPID_REICH =            9;
    public static final short APPID_ZNYJ =            10;   //智能硬件
    public static final short APPID_ITCS =            11;   //ITCS
    public static final short APPID_MAOYAN =          12;   //猫眼用户
    public static final short APPID_MAOYAN_BIZ =      13;   //猫眼商家
    public static final short APPID_BANMA =           14;
    public static final short APPID_HOTEL_BIZ_PMS =   15;   //酒店PMS版
    public static final short APPID_WAIMAI_FENGHUOTAI =  16;
    public static final short APPID_BANMA_ZHONGBAO =  17;
    public static final short APPID_DIANPING_BIZ =  18; //点评商家
    public static final short APPID_DIANPING_SHOUYIREN =  19;
    public static final short APPID_SHANHUI_BIZ =  20;
}
