/*
 * Lists seven connection states and defines nothing else.
 */
package com.sankuai.xm.live.connect;

public enum ConnectStatus {
    NONE_NET,
    AUTH_FAILURE,
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    KICKOFF,
    LOGOFF
}
