/*
 * Holds greeting text, a short type and a long rpid. The type field is separate from the message
 * type 16 the constructor sets; greetings stays null and rpid 0 until set.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 红包消息: 祝福语、类型与红包 id (message type 16).
 */
public class RedPacketMessage extends IMMessage {
    private String greetings;
    private short type;
    private long rpid;

    public RedPacketMessage() {
        setMsgType(16);
    }

    public String getGreetings() {
        return greetings;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public long getRpid() {
        return rpid;
    }

    public void setRpid(long rpid) {
        this.rpid = rpid;
    }
}
