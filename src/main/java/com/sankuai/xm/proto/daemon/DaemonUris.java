package com.sankuai.xm.proto.daemon;

/**
 * All daemon uris share the 0x10000 prefix. The low bits number each message, and new codes must
 * not reuse them.
 */
public class DaemonUris {
    // 节点首次注册
    public static final int URI_DAE_REG_FIRST = 0x10001;
    // 节点断链后，重连自动注册
    public static final int URI_DAE_REG_AGAIN = 0x10002;
    // 首次注册响应
    public static final int URI_DAE_REG_FIRST_RES = 0x10003;
    // 自动注册响应
    public static final int URI_DAE_REG_AGAIN_RES = 0x10004;
    // daemon增加节点
    public static final int URI_DAE_ADD_NODE = 0x10007;
    // daemon删除节点
    public static final int URI_DAE_DEL_NODE = 0x10008;
    // daemon ping
    public static final int URI_DAE_PING = 0x10009;
    // daemon health change
    public static final int URI_DAE_HEALTH_CHANGE = 0x1000A;
    // console login req
    public static final int URI_CONSOLE_REQ = 0x1000B;
    // console res
    public static final int URI_CONSOLE_RES = 0x1000C;
}
