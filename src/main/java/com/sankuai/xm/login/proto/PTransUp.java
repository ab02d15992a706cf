/*
 * Up-link pass-through packet. marshall sets the up-link URI and pushes a short svid, a 64-bit uid
 * and a 32-bit-length payload. read pops them in the same order after the base class has
 * unmarshalled the byte array or ByteBuffer.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Up-link payload of a uid for the service svid.
 */
public class PTransUp extends ProtoPacket {
    public short svid;
    public long uid;
    public byte[] buf;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_UNI_TRANSUP);
        pushShort(svid);
        pushInt64(uid);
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
        svid = popShort();
        uid = popInt64();
        buf = popBytes32();
    }
}
