/*
 * Decodes a reply that starts with the result code, then uuid, id, cts and device type. This parse
 * never assigns sessionSeqId, so that field keeps its default of 0.
 */
package com.sankuai.xm.base.proto.send;

import com.meituan.android.paladin.PaladinResources;

public class PkfSendMsgKfRes extends SendResBase {
    static {
        PaladinResources.register("0c3706eef68e9bf5076589a82510d35f");
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);

        // The result code leads here, unlike PimSendMsgRes, which reads it after cts.
        rescode = readInt();
        msgUuid = readString();
        msgId = readLong();
        cts = readLong();
        deviceType = readByte();
    }

    @Override
    public String toString() {
        return "PKFSendMsgKFRes{" +
                "msgUuid='" + msgUuid + '\'' +
                ", msgId=" + msgId +
                ", cts=" + cts +
                ", rescode=" + rescode +
                ", deviceType=" + deviceType +
                ", sessionSeqId=" + sessionSeqId +
                '}';
    }
}
