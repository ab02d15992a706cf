package com.sankuai.xm.im.message.bean;

/**
 * 文本消息
 */
public class TextMessage extends IMMessage {
    private String text = "";

    public TextMessage() {
        setMsgType(1);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof TextMessage)) {
            return;
        }
        TextMessage message = (TextMessage) outputMessage;
        message.text = this.text;
    }
}
