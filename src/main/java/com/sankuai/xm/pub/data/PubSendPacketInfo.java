/*
 * Holds the fields of one outgoing public-account message; unset fields keep Java's zero or null
 * defaults.
 */
package com.sankuai.xm.pub.data;

public class PubSendPacketInfo {
    public int category = 0;
    public int type;
    public long pubUid;
    public long receiverUid;
    public String msgUuid;
    public String fromName;
    public long cts;
    public String extension;
}
