/*
 * Short service ids that name the server process a request is addressed to. First-tier processes
 * use 1 to 9, second-tier services mostly use hundreds-based groups (201/202, 301/302, 401,
 * 601/602, 701, 801) or values from 1001 upward, and SVID_BASE sits alone at 30000, still within
 * the short range.
 */
package com.sankuai.xm.protobase;

public class ProtoSvid {
    // mchat服务器的进程号
    public final static short SVID_DEAMON = 1;
    public final static short SVID_LVS = 2;
    public final static short SVID_LOGIN = 3;
    public final static short SVID_ROUTER = 4;
    public final static short SVID_BRIDGE = 5;
    public final static short SVID_ONLINE_W = 6;
    public final static short SVID_STATE = 9;

    // 公司和组
    public final static short SVID_BASE = (short) 30000;

    // mchat二级服务器的进程号
    public final static short SVID_UAUTH = 99;
    /**
     * Second-tier ids are not declared in numeric order, so an unused value has to be found by
     * scanning the whole class.
     */
    public static final short SVID_MONITOR = 701;
    public final static short SVID_ZNYJ = 601;
    public final static short SVID_ZNYJ_MANAGER = 602;
    public final static short SVID_CORP = 801;
    public static final short SVID_IM = 401;
    // 会话服务
    public static final short SVID_MSG = 201;
    // 聊天服务
    public static final short SVID_MSG_LOGIC = 202;
    public static final short SVID_PUSH = 301;
    public static final short SVID_PUSH_PROXY = 302;
    public static final short SVID_PUB = 410;
    public static final short SVID_VLIVE = 1100;
    public static final short SVID_VLIVEMGR = 1099;
    public static final short SVID_VLSAT = 1085;
    // 推送服务
    public static final short SVID_MEITUAN_PUSH = 1201;
    public static final short SVID_MEITUAN_PUSH_SVC = 1202;
    public static final short SVID_DATA_SVC = 1101;

    /**
     * SVID_MPROXY, SVID_MSESSION and SVID_MGROUP take the consecutive values 1001 to 1003.
     */
    public static final short SVID_MPROXY = 1001;

    public static final short SVID_MSESSION = 1002;

    public static final short SVID_MGROUP = 1003;
}
