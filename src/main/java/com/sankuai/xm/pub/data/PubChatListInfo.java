/*
 * Holds one row of the public-account chat list: ids, unread count, a summary of the latest
 * message, and spare reserve fields that mostly match the pub_chat_list columns. The UPDATE_ bit
 * constants name which fields an update touches. clone copies the object field by field. equals
 * compares only a small mix of identity and state fields.
 */
package com.sankuai.xm.pub.data;

public class PubChatListInfo {

    public int category;
    public int unread;
    public int msgtype;
    public long msgId;
    public long pubUid;
    public long peerUid;
    public long sender;
    public long sstamp;
    public int msgStatus;  // 消息状态
    public String fromName;
    public String msgUuid;
    public String content;  //消息摘要
    public String content_reserve1;
    public String content_reserve2;
    public String content_reserve3;
    public String reserve_string1;
    public String reserve_string2;
    public String reserve_string3;
    public String extension;
    public long reserve64_1;
    public long reserve64_2;
    public long reserve64_3;
    public int reserve32_1;
    public int reserve32_2;
    public int reserve32_3;
    public int reserve32_4;
    public int flag;

    /**
     * Each UPDATE_ constant is one bit, so several can be OR-ed into one mask and tested with &.
     * For example, UPDATE_UNREAD | UPDATE_STAMP = 0x2 | 0x80 = 0x82.
     */
    public static final int UPDATE_MSG_ID = 0x1;
    public static final int UPDATE_UNREAD = 0x1 << 1;
    public static final int UPDATE_MSG_TYPE = 0x1 << 2;
    public static final int UPDATE_SENDER = 0x1 << 3;
    public static final int UPDATE_CONTENT1 = 0x1 << 4;
    public static final int UPDATE_CONTENT2 = 0x1 << 5;
    public static final int UPDATE_CONTENT3 = 0x1 << 6;
    public static final int UPDATE_STAMP = 0x1 << 7;
    public static final int UPDATE_FROM_NAME = 0x1 << 8;
    public static final int UPDATE_UUID = 0x1 << 9;
    public static final int UPDATE_MSG_STATUS = 0x1 << 10;
    /**
     * 0xFFF sets bits 0 through 11, so it includes all eleven single-bit constants above.
     */
    public static final int UPDATE_ALL = 0xFFF;

    /**
     * Strings start as empty rather than null. equals relies on this, because it calls
     * msgUuid.equals without checking this side for null.
     */
    public PubChatListInfo() {
        category = 0;
        unread = 0;
        msgtype = 0;
        msgId = 0;
        pubUid = 0;
        peerUid = 0;
        sender = 0;
        sstamp = 0;
        msgStatus = 0;
        fromName = "";
        msgUuid = "";
        content = "";
        content_reserve1 = "";
        content_reserve2 = "";
        content_reserve3 = "";
        reserve_string1 = "";
        reserve_string2 = "";
        reserve_string3 = "";
        extension = "";
        reserve64_1 = 0;
        reserve64_2 = 0;
        reserve64_3 = 0;
        reserve32_1 = 0;
        reserve32_2 = 0;
        reserve32_3 = 0;
        reserve32_4 = 0;
        flag = 0;
    }


    @Override
    public String toString() {
        // Builds a one-line debug string that shows only some fields. msgStatus, flag and the
        // reserve_string, reserve32 and reserve64 fields are left out, and sstamp is printed under
        // the label cts.
        final StringBuilder sb = new StringBuilder("ChatListInfo{");
        sb.append(", unread=").append(unread);
        sb.append(", type=").append(msgtype);
        sb.append(", msgid=").append(msgId);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", category=").append(category).append('\'');
        sb.append(", fromName=").append(fromName);
        sb.append(", pubUid=").append(pubUid);
        sb.append(", peerUid=").append(peerUid);
        sb.append(", sender=").append(sender);
        sb.append(", content=").append(content);
        sb.append(", content_reserve1=").append(content_reserve1);
        sb.append(", content_reserve2=").append(content_reserve2);
        sb.append(", content_reserve3=").append(content_reserve3);
        sb.append(", extension=").append(extension);
        sb.append(", cts=").append(sstamp);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public PubChatListInfo clone(){
        PubChatListInfo ret = new PubChatListInfo();
        ret.category = category;
        ret.unread = unread;
        ret.msgtype  = msgtype;
        ret.msgId = msgId;
        ret.pubUid = pubUid;
        ret.peerUid = peerUid;
        ret.sender = sender;
        ret.sstamp = sstamp;
        ret.fromName = fromName;
        ret.msgUuid = msgUuid;
        ret.msgStatus = msgStatus;
        ret.content = content;
        ret.content_reserve1 = content_reserve1;
        ret.content_reserve2 = content_reserve2;
        ret.content_reserve3 = content_reserve3;
        ret.reserve_string1 = reserve_string1;
        ret.reserve_string2 = reserve_string2;
        ret.reserve_string3 = reserve_string3;
        ret.reserve32_1 = reserve32_1;
        ret.reserve32_2 = reserve32_2;
        ret.reserve32_3 = reserve32_3;
        ret.reserve32_4 = reserve32_4;
        ret.reserve64_1 = reserve64_1;
        ret.reserve64_2 = reserve64_2;
        ret.reserve64_3 = reserve64_3;
        ret.extension = extension;
        ret.flag = flag;
        return ret;
    }

    /**
     * Two entries match when pubUid, msgUuid, msgStatus and unread are equal; peerUid, content and
     * timestamps are ignored. A null argument gives false. The parameter type is PubChatListInfo,
     * so this method is chosen only when the argument's static type is PubChatListInfo, not by
     * code calling equals(Object).
     */
    public boolean equals(PubChatListInfo chat){
        return chat != null && pubUid == chat.pubUid && msgUuid.equals(chat.msgUuid) && msgStatus == chat.msgStatus && unread == chat.unread;
    }
}
