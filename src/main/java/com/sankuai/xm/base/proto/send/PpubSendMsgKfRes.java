/*
 * Decodes a reply with the result code, then uuid, id, cts and device type. Unlike the Pkf
 * replies, it also reads a trailing session sequence id.
 */
package com.sankuai.xm.base.proto.send;

import com.meituan.android.paladin.PaladinResources;

public class PpubSendMsgKfRes extends SendResBase {
    static {
        PaladinResources.register("8158942d8bc397a07e10f5adbd2200ea");
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);

        rescode = readInt();
        msgUuid = readString();
        msgId = readLong();
        cts = readLong();
        deviceType = readByte();
        // sessionSeqId is the last field read, after deviceType.
        sessionSeqId = readLong();
    }

    @Override
    public String toString() {
        return "PPubSendMsgKFRes{" +
                "msgUuid='" + msgUuid + '\'' +
                ", msgId=" + msgId +
                ", cts=" + cts +
                ", rescode=" + rescode +
                ", deviceType=" + deviceType +
                ", sessionSeqId=" + sessionSeqId +
                '}';
    }
}
