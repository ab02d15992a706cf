/*
 * Decodes a reply with the result code first, followed by uuid, id, cts and device type.
 * sessionSeqId is not read here, so it stays 0.
 */
package com.sankuai.xm.base.proto.send;

import com.meituan.android.paladin.PaladinResources;

public class PkfSendMsgRes extends SendResBase {
    static {
        PaladinResources.register("772c7acb5a4c930bf47586f1fec25186");
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);

        // Result code before uuid matches PkfSendMsgKfRes, not PimSendMsgRes.
        rescode = readInt();
        msgUuid = readString();
        msgId = readLong();
        cts = readLong();
        deviceType = readByte();
    }

    @Override
    public String toString() {
        return "PKFSendMsgRes{" +
                "msgUuid='" + msgUuid + '\'' +
                ", msgId=" + msgId +
                ", cts=" + cts +
                ", rescode=" + rescode +
                ", deviceType=" + deviceType +
                ", sessionSeqId=" + sessionSeqId +
                '}';
    }
}
