package com.sankuai.xm.im.message.bean;

/**
 * 引用消息: 被引用的消息、最后的回复与搜索文本 (message type 20), under the short name its callers use.
 */
public class v extends IMMessage {
    private String lastReplyMessage;
    private String quotedMessages;
    private String searchText;

    public v() {
        setMsgType(20);
    }

    public String a() {
        return lastReplyMessage;
    }

    public void a(String lastReplyMessage) {
        this.lastReplyMessage = lastReplyMessage;
    }

    public String b() {
        return quotedMessages;
    }

    public void b(String quotedMessages) {
        this.quotedMessages = quotedMessages;
    }

    public String c() {
        return searchText;
    }

    public void c(String searchText) {
        this.searchText = searchText;
    }
}
