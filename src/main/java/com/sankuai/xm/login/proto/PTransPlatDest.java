/*
 * Platform-destination pass-through: the body is a 64-bit dest_id followed by a 32-bit-length
 * payload. marshall pushes them under the platform-destination URI, and read pops them in that
 * order once either base unmarshall overload has run.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Pass-through payload to a platform destination.
 */
public class PTransPlatDest extends ProtoPacket {
    public long dest_id;
    public byte[] buf;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_UNI_TRANSPLATDEST);
        pushInt64(dest_id);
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
        dest_id = popInt64();
        buf = popBytes32();
    }
}
