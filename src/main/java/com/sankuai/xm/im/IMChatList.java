package com.sankuai.xm.im;

/**
 * One row of the conversation list, summarising its newest message. The string fields start empty,
 * not null; only body starts null.
 */
public class IMChatList {
    // 是否群聊
    public boolean isGroup = false;
    // 对端的appId
    public short peerAppid = 0;
    // 会话id
    public long chatId = 0;
    // 最新一条消息的uid
    public long sender = 0;
    // 最新一条消息到达时间
    public long stamp = 0;
    // 最新一条消息类别
    public int msgType = 0;
    // 该会话未读数
    public int unread;
    // 最新消息的状态
    public int msgStatus = 0;
    // 消息uuid
    public String msgUuid = "";
    // 发送者的最新显示昵称
    public String fromNick = "";
    // 群名
    public String groupName = "";
    // 消息扩展
    public String extension = "";
    // 最新一条消息Body
    public Object body = null;
}
