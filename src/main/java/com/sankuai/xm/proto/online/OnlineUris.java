/*
 * Holds the packet type codes that each packet class here stamps with setUri at the start of
 * marshall. Each code puts 6 in the upper 16 bits and a per-packet number in the lower bits. For
 * example, (6 << 16) + 15 = 393216 + 15 = 393231.
 */
package com.sankuai.xm.proto.online;

public class OnlineUris
{
    public static final int URI_ONLINE_PONLINE_BATCH_PING = (6 << 16) + 15;//PONLINE_BATCH_PING
    public static final int URI_ONLINE_PONLINE_REG = (6 << 16) + 16;//PONLINE_REG
    public static final int URI_ONLINE_PONLINE_REG_RES = (6 << 16) + 17;//PONLINE_REG_RES
    public static final int URI_ONLINE_PONLINE_SYNC = (6 << 16) + 18;//PONLINE_SYNC
    public static final int URI_ONLINE_PONLINE_SYNC_RES = (6 << 16) + 19;//PONLINE_SYNC_RES
    public static final int URI_ONLINE_PREPORT_ROUTE_INFO = (6 << 16) + 20;
    public static final int URI_ONLINE_UITEM = (6 << 16) + 21;
}
