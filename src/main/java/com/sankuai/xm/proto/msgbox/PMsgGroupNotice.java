/*
 * Notice packet sent under URI_MSG_IM_GROUP_NOTICE, carrying toGuid, an int type, a list of uids
 * and cts. marshall pushes those four fields in that order before the base marshall. unmarshall
 * runs the base parsing first and pops the same four in the same order, so the two methods must
 * stay in step.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgGroupNotice extends ProtoPacket {
    private long toGuid;
    private int type;
    private long[] uids;
    private long cts;

    public long getToGuid() {
        return toGuid;
    }

    public void setToGuid(long toGuid) {
        this.toGuid = toGuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long[] getUids() {
        return uids;
    }

    public void setUids(long[] uids) {
        this.uids = uids;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public byte[] marshall() {
        setUri(MsgboxUris.URI_MSG_IM_GROUP_NOTICE);
        // append my properties
        pushInt64(toGuid);
        pushInt(type);
        pushInt64Array(uids);
        pushInt64(cts);
        return super.marshall();
    }

    /**
     * This overrides the base unmarshall as well, and its pop sequence must mirror the push
     * sequence in marshall.
     */
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // get my properties
        toGuid = popInt64();
        type = popInt();
        uids = popInt64Array();
        cts = popInt64();
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgGroupNotice{");
        sb.append("toGuid=").append(toGuid);
        sb.append(", type=").append(type);
        // Arrays.toString prints the uid values, or null if uids was never set.
        sb.append(", uids=").append(Arrays.toString(uids));
        sb.append(", cts=").append(cts);
        sb.append('}');
        return sb.toString();
    }
}
