/*
 * Adds a short status code and its text to the base message, starting at 0 and empty. The
 * constructor sets message type 7.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 状态消息
 */
public class StatusMessage extends IMMessage {
    //状态
    private short status;
    //状态描述
    private String statusText;

    static {
        com.meituan.android.paladin.b.a("762cbf519875fe341d8e4ff81699d82d");
    }

    {
        status = 0;
        // 状态描述
        statusText = "";
    }

    public StatusMessage() {
        setMsgType(7);
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        // Base fields are copied for any target. Status and its text are copied only into another
        // StatusMessage.
        if (!(outputMessage instanceof StatusMessage)) {
            return;
        }
        StatusMessage message = (StatusMessage) outputMessage;
        message.status = this.status;
        message.statusText = this.statusText;
    }
}
