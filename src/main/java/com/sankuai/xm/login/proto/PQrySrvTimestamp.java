/*
 * Encodes a server-time query whose body is a single 64-bit lstamp under the timestamp-query URI.
 * marshall pushes it, and read, run after either base unmarshall overload, pops it back.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Asks the server time; lstamp is the local send time, echoed back.
 */
public class PQrySrvTimestamp extends ProtoPacket {
    public long lstamp;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_QRYSRVTIMESTAMP);
        pushInt64(lstamp);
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
        lstamp = popInt64();
    }
}
