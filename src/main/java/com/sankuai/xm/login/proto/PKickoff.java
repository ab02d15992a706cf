package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * The server ends the session of uid (for example when it signs in elsewhere), with a reason code.
 */
public class PKickoff extends ProtoPacket {
    public long uid;
    public int reason;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_KICK);
        pushInt64(uid);
        pushInt(reason);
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
        uid = popInt64();
        reason = popInt();
    }
}
