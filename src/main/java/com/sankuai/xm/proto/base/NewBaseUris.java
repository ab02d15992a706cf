/*
 * Holds integer packet-type codes for the base RTT and exchange packets, which UriResolver maps
 * back to their field names.
 */
package com.sankuai.xm.proto.base;

public class NewBaseUris
{
    public static final int URI_BASE_RTT_REQ               = 1966125001;
    public static final int URI_BASE_RTT_RES               = 1966125002;
    public static final int URI_BASE_EXCHANGE_REQ          = 1966125003;
    public static final int URI_BASE_EXCHANGE_ACK          = 1966125004;
}
