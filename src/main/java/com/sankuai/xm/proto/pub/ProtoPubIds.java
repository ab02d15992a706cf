package com.sankuai.xm.proto.pub;

/**
 * URIs of the public-account packets, as the packets stamp them (UriResolver names them in logs).
 */
public class ProtoPubIds {
    public final static int URI_PUB_ACK_MSGS = 0x19a0007;
    public final static int URI_PUB_BOARDCAST_MSG_REQ = 0x19a000d;
    public final static int URI_PUB_BROADCAST_MSG_RES = 0x19a000e;
    public final static int URI_PUB_BROADCAST_NOTIFY = 0x19a000f;
    public final static int URI_PUB_SEND_MSG_KF_RES = 0x19a0012;
    public final static int URI_PUB_CALENDAR_INFO = 0x19a0019;
    public final static int URI_PUB_MULTI_LINK_INFO = 0x19a001b;
    public final static int URI_PUB_NOTICE_INFO = 0x19a0022;
    public final static int URI_PUB_ACK_SYNC_MSGS = 0x19a0029;
    public final static int URI_PUB_MARK_READ = 0x19a002f;
}
