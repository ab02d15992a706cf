package com.sankuai.xm.im.data;

/**
 * What a send task needs to wrap a message body into its send packet: the message, who sends it
 * to which chat (user and app, or group), its type, time and extension.
 */
public class IMSendPacketInfo {
    public String msgUuid;
    public long receiverChatId;
    public short receiverAppId;
    public long fromUid;
    public String fromName;
    public String groupName;
    public int type;
    public long cts;
    public String extension;
}
