/*
 * Decodes a reply with the result code, then uuid, id, cts and device type. No session sequence id
 * is read, so sessionSeqId stays 0.
 */
package com.sankuai.xm.base.proto.send;

import com.meituan.android.paladin.PaladinResources;

public class PpubSendTtRes extends SendResBase {
    static {
        PaladinResources.register("d203389d8a40bbcf41d9f37a16397967");
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);

        // Same leading order as the other Ppub replies, but it stops after deviceType.
        rescode = readInt();
        msgUuid = readString();
        msgId = readLong();
        cts = readLong();
        deviceType = readByte();
    }

    @Override
    public String toString() {
        return "PPubSendTTRes{" +
                "msgUuid='" + msgUuid + '\'' +
                ", msgId=" + msgId +
                ", cts=" + cts +
                ", rescode=" + rescode +
                ", deviceType=" + deviceType +
                ", sessionSeqId=" + sessionSeqId +
                '}';
    }
}
