/*
 * Daemon reply to a re-registration, sent under URI_DAE_REG_AGAIN_RES. The body is a short result
 * code followed by the node's 64-bit id, and marshall and unmarshall must keep that order in step.
 */
package com.sankuai.xm.proto.daemon;

import com.sankuai.xm.protobase.ProtoPacket;

public class PDaemonRegAgainRes extends ProtoPacket {
    public short rescode;
    public long id;

    public short getRescode() {
        return rescode;
    }

    public void setRescode(short rescode) {
        this.rescode = rescode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public byte[] marshall() {
        setUri(DaemonUris.URI_DAE_REG_AGAIN_RES);
        pushShort(rescode);
        pushInt64(id);
        return super.marshall();
    }

    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        rescode = popShort();
        id = popInt64();
    }
}
