/*
 * Peer-to-peer pass-through packet. marshall sets the P2P URI and pushes int from, int to and the
 * payload with a 32-bit length. read pops the same three fields in order after the base
 * unmarshall.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Pass-through payload from one peer to another.
 */
public class PTransP2P extends ProtoPacket {
    public int from;
    public int to;
    public byte[] buf;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_UNI_TRANSP2P);
        pushInt(from);
        pushInt(to);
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
        from = popInt();
        to = popInt();
        buf = popBytes32();
    }
}
