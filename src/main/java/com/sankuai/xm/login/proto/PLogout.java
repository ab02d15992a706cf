/*
 * Carries a single 64-bit uid under the logout URI. marshall sets the URI and pushes it, and
 * either unmarshall overload hands the buffer to the base class before read pops the uid back.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Log-off request of the signed-in uid.
 */
public class PLogout extends ProtoPacket {
    public long uid;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGOUT);
        pushInt64(uid);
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
    }
}
