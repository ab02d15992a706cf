/*
 * Holds the fields shared by the acknowledgement packets built on UriHeader: the ack kind, one
 * message id, an array of message ids, a device type, an ack time and a sequence number. Each
 * subclass chooses which of these fields to push, and in what order, before the header's
 * serialize.
 */
package com.sankuai.xm.base.proto.ack;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class AckBase extends UriHeader {
    protected byte type;
    protected long msgId;
    protected long[] msgIds;
    /**
     * The device type is 1 unless setDeviceType changes it.
     */
    protected byte deviceType = 1;
    /**
     * ackTime and sequence have no setter here, so they stay 0 unless a subclass or code in this
     * package assigns them.
     */
    protected long ackTime;
    protected long sequence;

    static {
        PaladinResources.record("fc3e700279675dbbc73aa56e2ef41d12");
    }

    public AckBase() {
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }
}
