/*
 * Holds the quoted messages, the last reply and a search text as three strings, each null until
 * set, with type 20 set by the constructor. Each accessor just reads or writes its own field.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 引用消息: 被引用的消息、最后的回复与搜索文本 (message type 20).
 */
public class QuoteMessage extends IMMessage {
    private String lastReplyMessage;
    private String quotedMessages;
    private String searchText;

    public QuoteMessage() {
        setMsgType(20);
    }

    public String getLastReplyMessage() {
        return lastReplyMessage;
    }

    public void setLastReplyMessage(String lastReplyMessage) {
        this.lastReplyMessage = lastReplyMessage;
    }

    public String getQuotedMessages() {
        return quotedMessages;
    }

    public void setQuotedMessages(String quotedMessages) {
        this.quotedMessages = quotedMessages;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
