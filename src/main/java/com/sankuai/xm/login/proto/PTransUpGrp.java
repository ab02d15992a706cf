/*
 * Group pass-through packet. Unlike PTransUp, uid here is a 32-bit int, followed by a 64-bit gid
 * and a 32-bit-length payload. marshall pushes all three under the group up-link URI, and read
 * pops them in that order after the base unmarshall.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Pass-through payload of a uid to a group.
 */
public class PTransUpGrp extends ProtoPacket {
    public int uid;
    public long gid;
    public byte[] buf;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_UNI_TRANSUPGRP);
        pushInt(uid);
        pushInt64(gid);
        pushBytes32(buf);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        read();
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        super.unmarshall(buf);
        read();
    }

    private void read() {
        uid = popInt();
        gid = popInt64();
        buf = popBytes32();
    }
}
