/*
 * Carries a business-defined payload: an int type, raw bytes and a text summary. data starts as an
 * empty array and summary as an empty string, so neither reads as null until a setter stores one.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 通用消息: 由业务类型 (type) 与其数据组成
 */
public class GeneralMessage extends IMMessage {
    private int type;
    private byte[] data = new byte[0];
    private String summary = "";

    public GeneralMessage() {
        setMsgType(17);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof GeneralMessage)) {
            return;
        }
        GeneralMessage message = (GeneralMessage) outputMessage;
        message.type = this.type;
        // Assigns the array reference, so source and copy share one byte array, and a change to
        // its contents through either shows in both.
        message.data = this.data;
        message.summary = this.summary;
    }
}
