/*
 * Adds a sequence number, a flags value and an extra string to the base message, starting at zero,
 * zero and empty. The constructor sets message type 16. The setters return this so they can be
 * chained. copyTo copies the three fields only when the target is also a SequencedMessage.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 顺序消息
 */
public class SequencedMessage extends IMMessage {
    //序号
    private long sequenceNumber;

    //标志位
    private short flags;

    //附加信息
    private String extra;

    static {
        com.meituan.android.paladin.b.a("5a39340baafb1397a8dfca16bfd62400");
    }

    {
        sequenceNumber = 0;
        flags = 0;
        extra = "";
    }

    public SequencedMessage() {
        setMsgType(16);
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public SequencedMessage setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        return this;
    }

    public short getFlags() {
        return flags;
    }

    public SequencedMessage setFlags(short flags) {
        this.flags = flags;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public SequencedMessage setExtra(String extra) {
        this.extra = extra;
        return this;
    }


    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        // A target of another IMMessage type still gets the base fields from the call above.
        if (!(outputMessage instanceof SequencedMessage)) {
            return;
        }
        SequencedMessage message = (SequencedMessage) outputMessage;
        message.sequenceNumber = this.sequenceNumber;
        message.flags = this.flags;
        message.extra = this.extra;
    }
}
