package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * The server probes the link; the client answers with PDetectClientAck carrying the same stamp.
 */
public class PDetectClient extends ProtoPacket {
    public long stamp;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_DETECT);
        pushInt64(stamp);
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
        stamp = popInt64();
    }
}
