/*
 * Holds a raw byte payload and an integer sub-type on top of the shared IMMessage fields. The
 * constructor sets message type -1, and copyTo copies the base fields first and then the two local
 * ones.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 二进制消息
 */
public class BinaryMessage extends IMMessage {
    /**
     * 数据内容
     */
    private byte[] data;

    /**
     * 自定义类型
     */
    private int subType;

    static {
        com.meituan.android.paladin.b.a("7495389f943d63ea6aaaf3b515300cc8");
    }

    {
        /**
         * 数据内容
         */
        data = null;

        /**
         * 自定义类型
         */
        subType = 0;
    }

    public BinaryMessage() {
        setMsgType(-1);
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return subType;
    }

    /**
     * 获取二进制内容
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 设置二进制内容
     */
    public BinaryMessage setData(byte[] data) {
        // Keeps the caller's array itself, not a copy, so later changes to that array show up in
        // the message. Returns this so calls can be chained.
        this.data = data;
        return this;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof BinaryMessage)) {
            return;
        }
        BinaryMessage message = (BinaryMessage) outputMessage;
        // The target gets the same array reference, so both messages share one byte buffer.
        message.data = this.data;
        message.subType = this.subType;
    }

}
