/*
 * Decodes the reply to a one-to-one message send. After the base parse it reads uuid, id, cts,
 * result code, device type and session sequence id into the SendResBase fields.
 */
package com.sankuai.xm.base.proto.send;

import com.meituan.android.paladin.PaladinResources;

public class PimSendMsgRes extends SendResBase {
    static {
        PaladinResources.register("43820597abde8b4760ac50d06d4e046c");
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);

        msgUuid = readString();
        msgId = readLong();
        cts = readLong();
        // Here the result code follows cts, whereas the Pkf and Ppub replies read it before the
        // uuid.
        rescode = readInt();
        deviceType = readByte();
        sessionSeqId = readLong();
    }

    @Override
    public String toString() {
        return "PIMSendMsgRes{" +
                "msgUuid='" + msgUuid + '\'' +
                ", msgId=" + msgId +
                ", cts=" + cts +
                ", rescode=" + rescode +
                ", deviceType=" + deviceType +
                ", sessionSeqId=" + sessionSeqId +
                '}';
    }
}
