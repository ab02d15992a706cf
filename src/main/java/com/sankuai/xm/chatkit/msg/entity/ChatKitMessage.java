package com.sankuai.xm.chatkit.msg.entity;

/**
 * Mutable message model shared with the views. Views write sendStatus, nickName and avatarUrl back
 * into this object.
 */
public class ChatKitMessage {

    public String msgUuid;//本地消息带的uuid
    public Object content;//消息内容
    public short msgType = 0; //消息类型
    public long senderUid = 0;
    public long timestamp = 0;
    public int sendStatus = 0;
    public String nickName = "";
    public String avatarUrl;//头像地址
    public String ext = "";
    public Object attachment = null;//其他附带参数，根据具体消息字段定义不同
    public ChatType chatType;//chat type,like chat or groupchat or pubchat
    public boolean needReceipt;//是否需要已读
    public int receiptCount;//已读数

    public static enum ChatType{
        GroupChat,//群聊
        Chat,//单聊
        PubChat,//公共号消息
    };
}
