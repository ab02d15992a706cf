package com.sankuai.xm.proto.login;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Key exchange of the login link: the link's RC4 key, encrypted with the server's RSA public key (keyType 3).
 */
public class PExchangeReq extends ProtoPacket {
    public short keyType;
    public byte[] key;
    public byte[] extern;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_PEXCHANGREQ);
        pushShort(keyType);
        pushBytes(key);
        pushBytes(extern);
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
        keyType = popShort();
        key = popBytes();
        extern = popBytes();
    }
}
