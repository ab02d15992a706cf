/*
 * Builds and parses the unicast transport packet under the transport module's unicast URI rather
 * than a login URI. The body is three ints, uid, peer and seq, then the payload with a 32-bit
 * length prefix. read pops them back in that order after the base class unmarshalls.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.proto.transport.TransportUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * A payload from uid to one peer, with the sender's sequence number.
 */
public class PSendReq extends ProtoPacket {
    public int uid;
    public int peer;
    public int seq;
    public byte[] buf;

    public PSendReq() {
    }

    /**
     * buf is stored by reference, so changes to the array before marshall runs appear in the sent
     * payload.
     */
    public PSendReq(int uid, int peer, int seq, byte[] buf) {
        this.uid = uid;
        this.peer = peer;
        this.seq = seq;
        this.buf = buf;
    }

    @Override
    public byte[] marshall() {
        setUri(TransportUris.URI_TRANS_UNICAST);
        pushInt(uid);
        pushInt(peer);
        pushInt(seq);
        pushBytes32(buf);
        return super.marshall();
    }

    /**
     * The parameter buf hides the payload field: here it is the whole incoming packet, and read
     * later replaces the field with the popped payload.
     */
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
        peer = popInt();
        seq = popInt();
        buf = popBytes32();
    }
}
