package com.sankuai.xm.im.message.bean;

/**
 * 未知类型的消息: 显示为"不支持的消息", 保留原消息的公共字段
 */
public class UnknownMessage extends IMMessage {

    /** Takes the common fields of the message it stands for. */
    public void copyFrom(IMMessage message) {
        if (message != null) {
            message.copyTo(this);
        }
    }
}
