/*
 * Integer message URIs for the login channel: requests, their responses, server pushes, corp bind
 * notices and transparent transport types. LoginProtoHandler.onProto uses the response and push
 * values as switch labels, so those values must remain distinct compile-time constants.
 */
package com.sankuai.xm.login;

public class LoginUris {
    public static final int URI_LVS_REQ = 131073;

    public static final int URI_LOGIN_BY_UID = 196609;
    public static final int URI_LOGIN_BY_UID_RES = 196610;
    public static final int URI_LOGIN_BY_PASSPORT = 196612;
    public static final int URI_LOGIN_BY_PASSPORT_RES = 196613;
    public static final int URI_PING = 196611;
    public static final int URI_KICK = 196708;

    /* <code>URI_DETECT</code> 链路服务端主动探测保活数据 */
    public static final int URI_DETECT = 196621;
    public static final int URI_DETECTRES = 196622;
    public static final int URI_LOGIN_QRYSRVTIMESTAMP = 196619;
    public static final int URI_LOGIN_QRYSRVTIMESTAMPRES = 196620;

    /* <code>URI_LOGOUT</code> 登出 */
    public static final int URI_LOGOUT = 196618;
    public static final int URI_LOGOUTRES = 196623;

    public static final int URI_CORP_BIND = 52494436;
    public static final int URI_CORP_UNBIND = 52494437;

    //mp通道协商子协议
    public static final int URI_PEXCHANGREQ = 196710;
    /**
     * The exchange response carries a result code and an encryption flag, and LoginProtoHandler
     * passes both to LoginMgr.onExchangeRes.
     */
    public static final int URI_PEXCHANGRES = 196711;

    /* <code>URI_UNI_TRANSUP</code> 上行消息 */
    public static final int URI_UNI_TRANSUP = 1966080004;
    /* <code>URI_UNI_TRANSP2P</code> 透传点对点下行消息 */
    public static final int URI_UNI_TRANSP2P = 1966080006;
    /* <code>URI_UNI_TRANSUPGRP</code> 透传群下行消息 */
    public static final int URI_UNI_TRANSUPGRP = 1966080007;
    /* <code>URI_UNI_TRANSPLATDEST</code> 透传平台下行消息 */
    public static final int URI_UNI_TRANSPLATDEST = 1966080009;
}
