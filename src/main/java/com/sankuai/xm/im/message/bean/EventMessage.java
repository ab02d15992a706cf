/*
 * Carries an event notice as text plus a type string, both starting as empty strings instead of
 * null.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 事件消息
 */
public class EventMessage extends IMMessage {
    private String text = "";
    private String type = "";

    public EventMessage() {
        setMsgType(12);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        // A target of another class keeps only the base fields that super has just copied; the
        // event fields are skipped.
        if (!(outputMessage instanceof EventMessage)) {
            return;
        }
        EventMessage message = (EventMessage) outputMessage;
        message.text = this.text;
        message.type = this.type;
    }
}
