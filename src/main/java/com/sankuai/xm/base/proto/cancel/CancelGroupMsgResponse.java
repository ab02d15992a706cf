/*
 * Decodes the response to a cancelled group message. SendResBase parses its own part first. This
 * class then reads the message uuid, the message id, the client timestamp, the result code and the
 * device type, in that order, into fields inherited from SendResBase.
 */
package com.sankuai.xm.base.proto.cancel;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.send.SendResBase;

public class CancelGroupMsgResponse extends SendResBase {

    static {
        PaladinResources.record("38d7f588c3371eeec3f8f64101eb7755");
    }

    public CancelGroupMsgResponse() {
    }

    @Override
    public void parse(byte[] data) {
        // This must come first so the header and base fields are consumed before the pops below.
        // Each pop reads on from the current position, so the order has to match the sender's
        // layout.
        super.parse(data);
        msgUuid = popString();
        msgId = popInt64();
        cts = popInt64();
        // The result code is read as an int into the inherited rescode field.
        rescode = popInt();
        deviceType = popByte();
    }

    @Override
    public String toString() {
        return "PIMCancelGroupMsgRes{" +
                "msgUuid='" + msgUuid + '\'' +
                ", msgId=" + msgId +
                ", cts=" + cts +
                ", resCode=" + rescode +
                ", deviceType=" + deviceType +
                '}';
    }
}
