package com.sankuai.xm.im.message.bean;

/**
 * 消息基类: 消息类型与会话类别
 */
public class IMMessage {
    private int msgType;
    private int category;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getCategory() {
        return category;
    }

    public void copyTo(IMMessage outputMessage) {
        outputMessage.msgType = this.msgType;
        outputMessage.category = this.category;
    }
}
