package com.sankuai.xm.proto.push;

/**
 * URIs of the push packets, as the packets stamp them.
 */
public class PushUris {
    public final static int URI_PUSH_REQ = 0x12d0001;
    public final static int URI_PUSH_RES = 0x12d0002;
    public final static int URI_PUSH_BROADCAST = 0x12d0007;
    public final static int URI_PUSH_REQS = 0x12d0008;
}
