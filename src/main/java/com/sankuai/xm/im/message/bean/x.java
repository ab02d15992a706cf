package com.sankuai.xm.im.message.bean;

/**
 * 红包消息: 祝福语、类型与红包 id (message type 16), under the short name its callers use.
 */
public class x extends IMMessage {
    private String greetings;
    private short type;
    private long rpid;

    public x() {
        setMsgType(16);
    }

    public String c() {
        return greetings;
    }

    public void a(String greetings) {
        this.greetings = greetings;
    }

    public short b() {
        return type;
    }

    public void a(short type) {
        this.type = type;
    }

    public long a() {
        return rpid;
    }

    public void a(long rpid) {
        this.rpid = rpid;
    }
}
