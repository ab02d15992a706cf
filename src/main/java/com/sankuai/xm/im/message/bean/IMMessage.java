package com.sankuai.xm.im.message.bean;

/**
 * 消息基类: 消息类型与会话类别
 */
public class IMMessage {
    private int msgType;
    private int category;
    private long msgId;
    private String msgUuid;
    private long sts;
    private long cts;
    private int msgStatus;
    private int msgOppositeStatus;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getCategory() {
        return category;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public long getCts() {
        return cts;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public int getMsgOppositeStatus() {
        return msgOppositeStatus;
    }

    public void setMsgOppositeStatus(int msgOppositeStatus) {
        this.msgOppositeStatus = msgOppositeStatus;
    }

    public void copyTo(IMMessage outputMessage) {
        outputMessage.msgType = this.msgType;
        outputMessage.category = this.category;
        outputMessage.msgId = this.msgId;
        outputMessage.msgUuid = this.msgUuid;
        outputMessage.sts = this.sts;
        outputMessage.cts = this.cts;
        outputMessage.msgStatus = this.msgStatus;
        outputMessage.msgOppositeStatus = this.msgOppositeStatus;
    }
}
