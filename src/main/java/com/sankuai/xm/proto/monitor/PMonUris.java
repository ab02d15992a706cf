package com.sankuai.xm.proto.monitor;

/**
 * URIs of the monitor packets. This SDK has no monitor packets, so the table is empty.
 */
public class PMonUris {
}
