/*
 * Integer URI constants naming data packets; every value shares the upper half 0x044D and differs
 * only in the lower 16 bits.
 */
package com.sankuai.xm.proto.data;

public class DataUris {
    public static final int URI_DATA_ACK = 0x044D0015;

    public static final int URI_DATA_SEND_REQ = 0x044D0001;
    public static final int URI_DATA_SEND_CLIENT_REQ = 0x044D000A;
    public static final int URI_DATA_SEND_CLIENT_RES = 0x044D000B;

    public static final int URI_DATA_TRANSFER_REQ = 0x044D0064;
}
