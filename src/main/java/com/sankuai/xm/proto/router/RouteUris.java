package com.sankuai.xm.proto.router;

/**
 * URIs of the router packets, as the packets stamp them.
 */
public class RouteUris {
    public final static int URI_ROUTE_SYNC_ULIST = 0x40003;
}
