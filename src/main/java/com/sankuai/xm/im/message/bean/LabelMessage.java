/*
 * Carries one label string beside the base message fields; copyTo passes the label on only when
 * the target is also a LabelMessage.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 标签消息
 */
public class LabelMessage extends IMMessage {
    private String label = "";

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        // Base fields go first, so a target of another message type still gets them before the
        // early return.
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof LabelMessage)) {
            return;
        }
        LabelMessage message = (LabelMessage) outputMessage;
        message.label = this.label;
    }
}
