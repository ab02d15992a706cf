/*
 * Decodes a message receipt: after the base parse it reads the message uuid, message id, cts,
 * device type and session sequence id, in that order. Three of these fields have getters.
 */
package com.sankuai.xm.base.proto.receipt;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class MsgReceipt extends UriHeader {
    static {
        PaladinResources.register("2fff840d3f02507b557aa171456dfe8e");
    }

    private String msgUuid;
    private long msgId;
    private long cts;
    private byte deviceType;
    private long sessionSeqId;

    public String getMsgUuid() {
        return msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getSessionSeqId() {
        return sessionSeqId;
    }

    @Override
    public void parse(byte[] buffer) {
        // The base parse takes the buffer first. Each read below then takes the next body field,
        // so changing the order of these reads changes the layout this class expects.
        super.parse(buffer);

        msgUuid = readString();
        msgId = readLong();
        cts = readLong();
        deviceType = readByte();
        sessionSeqId = readLong();
    }
}
