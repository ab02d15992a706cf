/*
 * Decodes a send reply with the result code first, then uuid, id, cts, device type and session
 * sequence id. The layout is the same as PpubSendMsgKfRes.
 */
package com.sankuai.xm.base.proto.send;

import com.meituan.android.paladin.PaladinResources;

public class PpubSendMsgRes extends SendResBase {
    static {
        PaladinResources.register("44d6830cb8ce6b676fc29e3ac1292344");
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);

        rescode = readInt();
        msgUuid = readString();
        msgId = readLong();
        cts = readLong();
        deviceType = readByte();
        // This trailing read is what fills sessionSeqId; the Pkf replies leave it 0.
        sessionSeqId = readLong();
    }

    @Override
    public String toString() {
        return "PPubSendMsgRes{" +
                "msgUuid='" + msgUuid + '\'' +
                ", msgId=" + msgId +
                ", cts=" + cts +
                ", rescode=" + rescode +
                ", deviceType=" + deviceType +
                ", sessionSeqId=" + sessionSeqId +
                '}';
    }
}
