package com.sankuai.xm.im.connection;

public enum ConnectStatus {

    NONE_NET,           // 没有网络
    AUTH_FAILURE,       // auth失败
    CONNECTED,          // 已经连接
    CONNECTING,         // 正在连接
    DISCONNECTED,       // 断开连接
    KICKOFF,            // 被踢
    LOGOFF,             // 登出
}
