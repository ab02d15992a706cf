/*
 * Packet type codes for the bridge registration, business registration and keepalive messages;
 * each request and its reply use adjacent odd and even values.
 */
package com.sankuai.xm.proto.bridge;

public class BridgeUris {

    public static final int URI_BRIDGE_REG        = 0x50001;
    public static final int URI_BRIDGE_REG_RES    = 0x50002;
    public static final int URI_BRIDGE_PING       = 0x50003;
    public static final int URI_BRIDGE_BIZ_REG    = 0x50005;
    public static final int URI_BRIDGE_BIZ_REG_RES= 0x50006;
    public static final int URI_BRIDGE_PONG = 0x50004;
}
