/*
 * Integer uri constants that each transport packet sets in marshall to mark its kind. Every value
 * shares the high half 0x7530, and the low half tells the kinds apart.
 */
package com.sankuai.xm.proto.transport;

public class TransportUris {

    public static final int URI_TRANS_UNICAST = 0x75300001;

    public static final int URI_TRANS_MULTICAST = 0x75300002;

    public static final int URI_TRANS_BROADCAST = 0x75300003;

    public static final int URI_TRANS_UP = 0x75300004;

    public static final int URI_TRANS_INNER_MULTICAST = 0x75300007;

    public static final int URI_TRANS_WRAP = 0x7530000F;

    /**
     * ACK for URI_TRANS_WRAP
     */
    public static final int URI_TRANS_WRAP_ACK = 0x75300010;

    /**
     * The failure uris 0x11, 0x12 and 0x13 follow the order unicast, multicast, inner multicast.
     */
    public static final int URI_TRANS_UNICAST_FAILED = 0x75300011;

    public static final int URI_TRANS_MULTICAST_FAILED = 0x75300012;

    public static final int URI_TRANS_INNER_MULTICAST_FAILED = 0x75300013;

    public static final int URI_PACKET_LOSS_STAT_ACK = 0x7530000E;
    public static final int URI_REPORT_USER_LEAVE = 0x75300014;

    /**
     * This is the highest value in use at 0x15, so a new uri must avoid every value already
     * listed.
     */
    public static final int URI_NODE_ADDRESS = 0x75300015;
}
