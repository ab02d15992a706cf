package com.sankuai.xm.im.message.bean;

/**
 * 未知类型的消息: 显示为"不支持的消息", 保留原消息的公共字段
 */
public class UnknownMessage extends IMMessage {
    private String data = "";
    private int originalType;

    /** Takes the common fields of the message it stands for. */
    public void copyFrom(IMMessage message) {
        if (message != null) {
            message.copyTo(this);
        }
    }
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getOriginalType() {
        return originalType;
    }

    public void setOriginalType(int originalType) {
        this.originalType = originalType;
    }

}
