package com.sankuai.xm.im.message.bean;

/**
 * 多链接消息: 链接数与内容 (message type 7), under the short name its callers use.
 */
public class t extends IMMessage {
    private short num;
    private String content;

    public t() {
        setMsgType(7);
    }

    public short a() {
        return num;
    }

    public void a(short num) {
        this.num = num;
    }

    public String b() {
        return content;
    }

    public void a(String content) {
        this.content = content;
    }
}
