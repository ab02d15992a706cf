/*
 * Carries the user id and the echoed stamp of a probe. marshall pushes uid and then stamp, and
 * read pops them in that same order, so the two must change together.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Answer to PDetectClient.
 */
public class PDetectClientAck extends ProtoPacket {
    public long uid;
    public long stamp;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_DETECTRES);
        pushInt64(uid);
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

    /**
     * The fields are popped in the same order marshall pushed them; swapping these two lines would
     * exchange uid and stamp.
     */
    private void read() {
        uid = popInt64();
        stamp = popInt64();
    }
}
