/*
 * Converts the key-exchange answer between its two fields and packet bytes. marshall sets the
 * response URI and pushes rescode as an int and isencryed as a byte, and both unmarshall overloads
 * let the base class parse the input before read pops them in that order.
 */
package com.sankuai.xm.proto.login;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Answer to PExchangeReq: result code and whether the link is now encrypted.
 */
public class PExchangeRes extends ProtoPacket {
    public int rescode;
    public byte isencryed;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_PEXCHANGRES);
        pushInt(rescode);
        pushByte(isencryed);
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
        rescode = popInt();
        isencryed = popByte();
    }
}
