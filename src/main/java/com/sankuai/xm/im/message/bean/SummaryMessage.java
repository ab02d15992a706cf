/*
 * Carries one summary string, empty until set; copyTo passes it on only to another SummaryMessage,
 * after the base fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 摘要消息
 */
public class SummaryMessage extends IMMessage {
    private String summary = "";

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        // Any other target keeps just the base fields.
        if (!(outputMessage instanceof SummaryMessage)) {
            return;
        }
        SummaryMessage message = (SummaryMessage) outputMessage;
        message.summary = this.summary;
    }
}
