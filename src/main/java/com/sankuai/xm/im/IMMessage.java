/*
 * Holds one chat message: group flag, peer app id, chat id, sender, arrival time, type, message
 * and file status, numeric and uuid ids, display names, extension text and an untyped body.
 * createIMMessage returns a message with only its type set. toString lists every field on one
 * line.
 */
package com.sankuai.xm.im;

public class IMMessage {
    // 是否群聊
    public boolean isGroup = false;
    // 对端的appId
    public short peerAppid = 0;
    // 会话id
    public long chatId = 0;
    // 消息uid
    public long sender = 0;
    // 消息到达本地时间
    public long stamp = 0;
    // 消息类型
    public int msgType = 0;
    // 消息状态
    public int msgStatus = 0;
    // 消息文件状态
    public int fileStatus = 0;
    // 消息id
    public long msgId = 0;
    // 消息uuid
    public String msgUuid = "";
    // 消息发送者的显示昵称
    public String fromNick = "";
    // 群名
    public String groupName = "";
    // 消息扩展
    public String extension = "";
    // 消息body
    public Object body = null;

    /**
     * Every other field keeps its default: zero numbers, false for isGroup, empty strings and a
     * null body.
     */
    public static IMMessage createIMMessage(int msgType) {
        IMMessage msg = new IMMessage();
        msg.msgType = msgType;
        return msg;
    }

    @Override
    public String toString() {
        return "IMMessage{" +
                "isGroup=" + isGroup +
                ", peerAppid=" + peerAppid +
                ", chatId=" + chatId +
                ", sender=" + sender +
                ", stamp=" + stamp +
                ", msgType=" + msgType +
                ", msgStatus=" + msgStatus +
                ", fileStatus=" + fileStatus +
                ", msgId=" + msgId +
                ", msgUuid='" + msgUuid + '\'' +
                ", fromNick='" + fromNick + '\'' +
                ", groupName='" + groupName + '\'' +
                ", extension='" + extension + '\'' +
                ", body=" + body +
                '}';
    }
}
