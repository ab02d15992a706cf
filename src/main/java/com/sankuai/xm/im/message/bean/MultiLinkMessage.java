/*
 * Holds a link count as a short and a content string, 0 and null until set; the constructor sets
 * type 7.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 多链接消息: 链接数与内容 (message type 7).
 */
public class MultiLinkMessage extends IMMessage {
    private short num;
    private String content;

    public MultiLinkMessage() {
        setMsgType(7);
    }

    public short getNum() {
        return num;
    }

    public void setNum(short num) {
        this.num = num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
