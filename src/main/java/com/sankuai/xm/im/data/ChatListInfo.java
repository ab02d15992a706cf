/*
 * Holds one row of the chat list: the chat key, the unread count and a copy of the latest
 * message's fields, plus reserve slots. The UPDATE_ bit flags name fields or groups of fields and
 * combine with OR. clone gives a field-by-field copy, and equals compares only the fields that
 * show whether a chat's row has changed. ChatService stores these through the chat-list table and
 * checks a joined chat's row against its snapshot with equals.
 */
package com.sankuai.xm.im.data;

public class ChatListInfo {
    /**
     * Each is a single bit, so a set such as UPDATE_UNREAD | UPDATE_STAMP is 0x82.
     */
    public static final int UPDATE_MSG_ID       = 0x01;
    public static final int UPDATE_UNREAD       = 0x02;
    public static final int UPDATE_MSG_TYPE     = 0x04;
    public static final int UPDATE_SENDER       = 0x08;
    public static final int UPDATE_CONTENT1     = 0x10;
    public static final int UPDATE_CONTENT2     = 0x20;
    public static final int UPDATE_CONTENT3     = 0x40;
    public static final int UPDATE_STAMP        = 0x80;
    public static final int UPDATE_FROM_NAME    = 0x100;
    public static final int UPDATE_UUID         = 0x200;
    public static final int UPDATE_MSG_STATUS   = 0x400;
    /**
     * 0xFFF sets bits 0x001 through 0x800, which covers every flag above.
     */
    public static final int UPDATE_ALL          = 0xFFF;

    /**
     * ChatService looks rows up by this key, built through IMMsgHelper.getChatlistKey from chat
     * id, chat type and peerAppid.
     */
    public String key                          = "";
    public short  peerAppid                    = 0;
    public int    category                     = 0;
    /**
     * ChatService adds a read-position item on join when this is above 0, and sets it to 0 when it
     * rebuilds a row on leave.
     */
    public int    unread                       = 0;
    public int    msgtype                      = 0;
    public long   msgId                        = 0;
    public long   sender                       = 0L;
    public long   recver                       = 0L;
    /**
     * Copied into IMSyncReadItem.lstamp by addSyncReadItem, which compares it with the stored and
     * last-sync stamps.
     */
    public long   sstamp                       = 0L;
    public int    msgStatus                    = 0;
    public String fromName                     = "";
    public String groupName                    = "";
    /**
     * leaveChat calls equalsIgnoreCase on this field of a stored row, so it must not be null
     * there.
     */
    public String msgUuid                      = "";
    public String extension                    = "";
    public String content                      = "";
    public String content_reserve1             = "";
    public String content_reserve2             = "";
    public String content_reserve3             = "";
    public String reserve_string1              = "";
    public String reserve_string2              = "";
    public String reserve_string3              = "";
    public long   reserve64_1                  = 0L;
    public long   reserve64_2                  = 0L;
    public long   reserve64_3                  = 0L;
    public int    reserve32_1                  = 0;
    public int    reserve32_2                  = 0;
    public int    reserve32_3                  = 0;
    public int    reserve32_4                  = 0;
    public int    flag                         = 0;

    /**
     * Prints only some fields, with msgtype shown as type and sstamp as cts; category, msgStatus,
     * flag and the reserve fields are left out.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("ChatListInfo{");
        sb.append("key=").append(key);
        sb.append(", peerAppid=").append(peerAppid);
        sb.append(", unread=").append(unread);
        sb.append(", type=").append(msgtype);
        sb.append(", msgid=").append(msgId);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", fromName=").append(fromName);
        sb.append(", groupName=").append(groupName);
        sb.append(", sender=").append(sender);
        sb.append(", recver=").append(recver);
        sb.append(", content=").append(content);
        sb.append(", content_reserve1=").append(content_reserve1);
        sb.append(", content_reserve2=").append(content_reserve2);
        sb.append(", content_reserve3=").append(content_reserve3);
        sb.append(", extension=").append(extension);
        sb.append(", cts=").append(sstamp);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Copies every field into a new object without calling super.clone; the String references are
     * shared, which immutable Java strings allow.
     */
    public ChatListInfo clone() {
        ChatListInfo ret = new ChatListInfo();
        ret.key = this.key;
        ret.category = this.category;
        ret.peerAppid = this.peerAppid;
        ret.unread = this.unread;
        ret.msgtype = this.msgtype;
        ret.msgId = this.msgId;
        ret.sender = this.sender;
        ret.recver = this.recver;
        ret.sstamp = this.sstamp;
        ret.msgStatus = this.msgStatus;
        ret.fromName = this.fromName;
        ret.groupName = this.groupName;
        ret.msgUuid = this.msgUuid;
        ret.content = this.content;
        ret.content_reserve1 = this.content_reserve1;
        ret.content_reserve2 = this.content_reserve2;
        ret.content_reserve3 = this.content_reserve3;
        ret.reserve_string1 = this.reserve_string1;
        ret.reserve_string2 = this.reserve_string2;
        ret.reserve_string3 = this.reserve_string3;
        ret.reserve32_1 = this.reserve32_1;
        ret.reserve32_2 = this.reserve32_2;
        ret.reserve32_3 = this.reserve32_3;
        ret.reserve32_4 = this.reserve32_4;
        ret.reserve64_1 = this.reserve64_1;
        ret.reserve64_2 = this.reserve64_2;
        ret.reserve64_3 = this.reserve64_3;
        ret.extension = this.extension;
        ret.flag = this.flag;
        return ret;
    }

    /**
     * Takes a ChatListInfo rather than an Object, so it overloads Object.equals and applies only
     * where the argument's static type is ChatListInfo, as in ChatService.syncRead. Rows that
     * differ only in content or sstamp compare equal, and key and msgUuid must be non-null on this
     * object.
     */
    public boolean equals(ChatListInfo chat) {
        if (chat == null) return false;

        return key.equals(chat.key) &&
                msgUuid.equals(chat.msgUuid) &&
                msgStatus == chat.msgStatus &&
                unread == chat.unread;
    }
}
