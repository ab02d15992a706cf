/*
 * Decodes the reply to a group message send into the SendResBase fields. It is the send reply that
 * also reads a group id and group type, and toString renders the result as one line.
 */
package com.sankuai.xm.base.proto.send;

import com.meituan.android.paladin.PaladinResources;

public class PimSendGroupMsgRes extends SendResBase {
    static {
        PaladinResources.register("5c386b7f2a857ae1f517a4cc5b58986a");
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);

        msgUuid = readString();
        msgId = readLong();
        cts = readLong();
        rescode = readInt();
        deviceType = readByte();
        // groupId and groupType come between deviceType and sessionSeqId. Moving either read would
        // shift sessionSeqId onto the wrong bytes.
        groupId = readLong();
        groupType = readInt();
        sessionSeqId = readLong();
    }

    @Override
    public String toString() {
        // groupId and groupType are decoded but left out of this text.
        return "PIMSendGroupMsgRes{" +
                "msgUuid='" + msgUuid + '\'' +
                ", msgId=" + msgId +
                ", cts=" + cts +
                ", rescode=" + rescode +
                ", deviceType=" + deviceType +
                ", sessionSeqId=" + sessionSeqId +
                '}';
    }
}
